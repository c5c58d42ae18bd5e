/*
 * Hosts three tab fragments (home, apps, help) in one frame and gives the apps tab a country code
 * derived from the device location. On create and on every resume it checks whether a particular
 * host package is installed and, if so, starts MainActivity and finishes. Otherwise it requests
 * permissions and shows the home tab. If a location permission is already held, it
 * reverse-geocodes the last known network or GPS fix into a country code. When permissions are
 * granted later, init_start repeats the location step, and a refusal of the first permission in
 * the result finishes the activity.
 */
package com.qualelin.weblink.launcher.page;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qualelin.weblink.launcher.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AppMainActivity extends FragmentActivity {

    /**
     * Each fragment is created once per activity instance and reused, so switching tabs shows the
     * same objects and keeps whatever country setCountry gave fragmentAPP.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private FragmentHome fragmentHome = new FragmentHome();
    private FragmentAPP fragmentAPP = new FragmentAPP();
    private FragmentHelp fragmentHelp = new FragmentHelp();
    private Geocoder mGeocoder;
    private List<Address> addresses;
    private Address address;
    ConstraintLayout btn01;
    ConstraintLayout btn02;
    ConstraintLayout btn03;
    LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_main);
        // finish() does not return early, so if this check finishes the activity, the rest of
        // onCreate still runs.
        is_weblink();
        try{
            PermissionHandler.requestPermission(this);
        }catch (Exception e){
            e.printStackTrace();
            // A failed permission request reports RESULT_CANCELED to the caller, and execution
            // still continues with the lines below.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        mGeocoder = new Geocoder(this, Locale.getDefault());
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        btn01 = (ConstraintLayout)findViewById(R.id.icon_btn_01);
        btn02 = (ConstraintLayout)findViewById(R.id.icon_btn_02);
        btn03 = (ConstraintLayout)findViewById(R.id.icon_btn_03);
        tabIcon(1);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout, fragmentHome).commitAllowingStateLoss();
        mGeocoder = new Geocoder(this, Locale.getDefault());
        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Either fine or coarse permission is enough. With neither, the country is not set here
        // and waits for onRequestPermissionsResult.
        if ( checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PERMISSION_GRANTED && checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) != PERMISSION_GRANTED ) {
            return;
        }
        // The network fix is preferred, and GPS last-known is consulted only when the network
        // provider has none. Both may be null, which getFromLocation turns into an empty string.
        Location location = mLocationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
        if ( null == location ) {
            location = mLocationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
        }
        //region Get country
        String country = getFromLocation(location);
        // A "cn" result in any letter case is replaced with "en" before it reaches the apps tab.
        // An empty string passes through unchanged.
        if ( "cn".equals(country.toLowerCase()) ) {
            country = "en";
        }
        fragmentAPP.setCountry(country);
        //endregion
    }



    /**
     * Returns the country code of the first geocoder match, using at most 5 results. It returns an
     * empty string for a null location, no matches, a match without a country code, or an
     * IOException.
     */
    private String getFromLocation(Location loc) {
        String str = new String();
        if ( null == loc ) {
            return str;
        }
        try {
            addresses = mGeocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 5 );
            if (addresses.size() > 0) {
                address = addresses.get(0);
                if ( null != address.getCountryCode() ) {
                    str = address.getCountryCode();
                }
                // The list is cleared and both fields nulled, so no address data stays on the
                // activity after the lookup.
                addresses.clear();
                addresses = null;
                address = null;
            }
        } catch ( IOException ie ) {
            ie.printStackTrace();
        }
        return str;
    }



    /**
     * Replaces the frame with the tapped tab's fragment and moves the selected state to match.
     * View ids other than the three tab buttons change nothing.
     */
    public void btnClick(View v){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.icon_btn_01 :
                transaction.replace(R.id.frameLayout, fragmentHome).commitAllowingStateLoss();

                tabIcon(1);
                break;

            case R.id.icon_btn_02 :
                transaction.replace(R.id.frameLayout, fragmentAPP).commitAllowingStateLoss();
                tabIcon(2);
                break;

            case R.id.icon_btn_03 :
                transaction.replace(R.id.frameLayout,fragmentHelp).commitAllowingStateLoss();
                tabIcon(3);
                break;
        }
    }
    /**
     * For 1 to 3, exactly one of the three tab views ends up selected. Any other number leaves the
     * selection as it was.
     */
    public void tabIcon(int num){
        switch ( num ) {
            case 1:
                btn01.setSelected(true);
                btn02.setSelected(false);
                btn03.setSelected(false);
                break;
            case 2:
                btn01.setSelected(false);
                btn02.setSelected(true);
                btn03.setSelected(false);
                break;
            case 3:
                btn01.setSelected(false);
                btn02.setSelected(false);
                btn03.setSelected(true);
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, so when several permissions were requested, the
        // outcome depends on whichever one came first.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            init_start();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        is_weblink();
    }

    /**
     * getPackageInfo throws for a package that is not installed, and the empty catch leaves the
     * flag false. If the package is present, MainActivity is started and this activity finishes.
     */
    public void is_weblink() {

        boolean is_weblink = false;

        try {
            if (getPackageManager().getPackageInfo("com.abaltatech.wlhostapp", 0) != null)
                is_weblink = true;
            else
                is_weblink = false;
        } catch (Exception e) {

        }

        if (is_weblink) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * This is the same location lookup as onCreate, but the country code goes to the apps tab
     * without the cn-to-en replacement.
     */
    public void init_start(){
        if ( checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PERMISSION_GRANTED && checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) != PERMISSION_GRANTED ) {
            return;
        }
        Location location = mLocationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
        if ( null == location ) {
            location = mLocationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
        }

        //region Get country
        String country = getFromLocation(location);
        fragmentAPP.setCountry(country);
        //endregion
    }
}
