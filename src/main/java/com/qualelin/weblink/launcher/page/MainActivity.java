/*
 * Runs a two-page launcher home screen of at most sixteen app tiles, with a clock that is redrawn
 * every half second. Startup picks a regional set of base apps from resource arrays by the country
 * code reverse-geocoded from the last known location. init then merges that base list with the
 * tile list saved in SharedPreferences, and exists turns the result into app_list and the parallel
 * ex_app flags. The static fields are shared with DemoObjectFragment, whose two pages draw tiles
 * from them and launch apps, a store page or the app picker on tap. Adding an app, removing one or
 * a package install each rebuild or edit app_list, save it and refresh both cached pages through
 * DemoCollectionPagerAdapter.
 */
package com.qualelin.weblink.launcher.page;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.qualelin.weblink.launcher.R;
import com.qualelin.weblink.launcher.dialog.ButtonDialog;
import com.qualelin.weblink.launcher.dialog.OKDialog;
import com.qualelin.weblink.launcher.listener.IPopUpButtonEventListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Tile state lives in static fields so the static nested fragment class can read it without
 * holding an activity reference; every setup pass in onCreate, init_start or init replaces these
 * lists wholesale.
 */
public class MainActivity extends FragmentActivity {
    /**
     * One hundredth of the shorter screen side in pixels, set in onCreate and again on orientation
     * change. Tile icons are h_p times icon_size pixels square, so a 1920 by 1080 display gives
     * 10.8 and icons of 324 pixels.
     */
    public static float h_p;
    /**
     * Package names in tile order: the base packages first, in resource order, then packages added
     * through the picker. The index into this list is the global slot number stored in each tile's
     * tag, and its slash-joined form is what save_applist persists.
     */
    public static ArrayList<String> app_list;
    /**
     * Display names for the base tiles, indexed like base_app_package and read only for slots
     * below ex_app.size().
     */
    public static String[] base_app_list;
    /**
     * Package names of the regional base apps; they fill the first slots, and init expects the
     * saved list to start with them in this exact order.
     */
    public static String[] base_app_package;
    /**
     * Icon resource ids for installed base apps, parallel to base_app_package; an entry that is
     * not a resource is stored as -1.
     */
    public static ArrayList<Integer> base_app_icon;
    /**
     * Icon resource ids for base apps that are not launchable, drawn greyed at 0.4 alpha, parallel
     * to base_app_package.
     */
    public static ArrayList<Integer> base_app_icon_dis;
    /**
     * Icon side as a percentage of the shorter screen side, applied as (int)(h_p * icon_size);
     * with h_p 10.8 that is 324 pixels.
     */
    public static final int icon_size = 30;
    /**
     * The activity itself, assigned in onCreate; the fragments, dialogs and exists use it for
     * package manager lookups and as the context for starting AppListActivity.
     */
    static Context con;
    /**
     * Shown on a long press of an added tile; its listener removes that app from app_list.
     */
    static ButtonDialog btnDialog;
    /**
     * Shown from a tile tap on a base app that cannot be launched when strCountry is "cn".
     */
    static OKDialog okDialog;
    /**
     * One flag per base package, true when that package has a launch intent. After exists its size
     * equals base_app_package.length, so a slot index below ex_app.size() is a base tile and an
     * index at or above it is an added app.
     */
    static ArrayList<Boolean> ex_app;
    /**
     * Country code from the reverse geocode, or "" when none was found; it chooses the regional
     * resource arrays and is read again by every tile click handler.
     */
    public static String strCountry;
    DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
    ViewPager2 viewPager;
    TextView home_date;
    TextView home_time;
    /**
     * Created once with the activity, registered by onCreate, init_start and onRestart and
     * unregistered by onStop and onDestroy.
     */
    private PackageEventReceiver mPackageEventReceiver = new PackageEventReceiver();
    LocationManager mLocationManager;
    private Geocoder mGeocoder;
    private List<Address> addresses;
    private Address address;
    ImageView dot_01;
    ImageView dot_02;
    /**
     * Request code used when an empty tile opens AppListActivity; onActivityResult handles only
     * results carrying it.
     */
    public static int REQUEST_PACKAGE = 1;

    /**
     * Logs provider callbacks and, on each new location, runs the same reverse geocode as
     * getFromLocation, which also writes the addresses and address fields.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d("test", "onLocationChanged, location:" + location);
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            double altitude = location.getAltitude();
            float accuracy = location.getAccuracy();
            String provider = location.getProvider();
            getFromLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("test", "onProviderDisabled, provider:" + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("test", "onProviderEnabled, provider:" + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("test", "onStatusChanged, provider:" + provider + ", status:" + status + " ,Bundle:" + extras);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        is_weblink();
        // The system-wide orientation is checked rather than this activity's, and anything other
        // than landscape requests sensor landscape before the layout is set.
        if (Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The layout must be set before any findViewById call below, or every view lookup returns
        // null.
        setContentView(R.layout.activity_main);
        con = this;
        home_date = (TextView) findViewById(R.id.home_date);
        home_time = (TextView) findViewById(R.id.home_time);
        // Drawing the clock once here fills it at start; the message sent next, 500 ms later,
        // starts the loop in mtime_Handler that keeps redrawing it.
        PrintTime();
        mtime_Handler.sendMessageDelayed(mtime_Handler.obtainMessage(0), 500);
        try {
            // If the permission request throws, the activity reports RESULT_CANCELED to any caller
            // and finishes.
            PermissionHandler.requestPermission(this);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }

        // On API 28 and later the window may draw into a display cutout along the short edges,
        // which fullscreen landscape use relies on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The display metrics give the size in pixels, from which the icon scale h_p is derived.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // The smaller side is always used: a portrait 1080 by 2340 display takes the width, giving
        // h_p 10.8, and a landscape 2340 by 1080 one takes the height, giving the same value.
        if (outMetrics.heightPixels > outMetrics.widthPixels) {
            h_p = outMetrics.widthPixels / 100.0F;
        } else {
            h_p = outMetrics.heightPixels / 100.0F;
        }

        // The geocoder uses the default locale, which affects address text but not the ISO country
        // code read from it.
        mGeocoder = new Geocoder(this, Locale.getDefault());
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Without fine or coarse location permission, setup stops here and the tile lists, dialogs
        // and pager stay unset until onRequestPermissionsResult calls init_start after a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only the cached network location, or else the cached GPS one, is used and no fix is
        // awaited. A null location makes the country "", which selects the default list.
        Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null)
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // getFromLocation returns "" rather than null on every failure path, so the toLowerCase
        // calls below cannot meet a null.
        strCountry = getFromLocation(location);
        // A "cn" code is rewritten to "en" before the lists are chosen, so from this path the
        // regional choice and the tile click handlers see it like any other code that is not "sa".
        if ("cn".equals(strCountry.toLowerCase())) {
            strCountry = "en";
        }


        // New lists are made on each setup pass so that a repeated pass does not append a second
        // copy of the icon ids.
        base_app_icon = new ArrayList<Integer>();
        base_app_icon_dis = new ArrayList<Integer>();

        // Only "sa" selects the Saudi arrays here; "" and every other code fall through to the
        // default middle_east arrays in the else branch.
        if ("sa".equals(strCountry.toLowerCase())) {
            base_app_package = getResources().getStringArray(R.array.saudi_app_package);
            base_app_list = getResources().getStringArray(R.array.saudi_app_name);
            // Each branch loads four parallel arrays: packages, names, enabled icons and disabled
            // icons. The tiles index all four by the same slot, so each resource set must have the
            // same length and order.
            TypedArray ar = getResources().obtainTypedArray(R.array.saudi_app_icon);
            for (int i = 0; i < ar.length(); i++) {
                base_app_icon.add(ar.getResourceId(i, -1));
            }
            // recycle returns the TypedArray to the resource system, so ar must not be read after
            // this line.
            ar.recycle();

            TypedArray ar2 = getResources().obtainTypedArray(R.array.saudi_app_icon_off);
            for (int i = 0; i < ar2.length(); i++) {
                base_app_icon_dis.add(ar2.getResourceId(i, -1));
            }
            ar2.recycle();
        } else if ("cn".equals(strCountry.toLowerCase())) {
            base_app_package = getResources().getStringArray(R.array.china_app_package);
            base_app_list = getResources().getStringArray(R.array.china_app_name);
            TypedArray ar = getResources().obtainTypedArray(R.array.china_app_icon);
            for (int i = 0; i < ar.length(); i++) {
                base_app_icon.add(ar.getResourceId(i, -1));
            }
            ar.recycle();

            TypedArray ar2 = getResources().obtainTypedArray(R.array.china_app_icon_off);
            for (int i = 0; i < ar2.length(); i++) {
                base_app_icon_dis.add(ar2.getResourceId(i, -1));
            }
            ar2.recycle();
        } else {
            // The default set, used for "" when no location or country was found.
            base_app_package = getResources().getStringArray(R.array.middle_east_app_package); // 중동
            base_app_list = getResources().getStringArray(R.array.middle_east_app_name);
            TypedArray ar = getResources().obtainTypedArray(R.array.middle_east_app_icon);
            for (int i = 0; i < ar.length(); i++) {
                base_app_icon.add(ar.getResourceId(i, -1));
            }
            ar.recycle();

            TypedArray ar2 = getResources().obtainTypedArray(R.array.middle_east_app_icon_off);
            for (int i = 0; i < ar2.length(); i++) {
                base_app_icon_dis.add(ar2.getResourceId(i, -1));
            }
            ar2.recycle();
        }


        // init reads base_app_package, so it must run after the regional arrays are loaded, and it
        // must finish before the pager is built because the fragments read app_list and ex_app.
        init();

        dot_01 = (ImageView) findViewById(R.id.dot_01);
        dot_02 = (ImageView) findViewById(R.id.dot_02);

        btnDialog = new ButtonDialog(con);
        // num is the global slot index handed to btnDialog.show by a long press, so it points into
        // app_list directly.
        btnDialog.setButtonListener(new IPopUpButtonEventListener() {
            @Override
            public void buttonEvent(int num) {
                // Removing an entry shifts every later added app down one slot, which is why the
                // list is saved and both pages are rebound right after.
                app_list.remove(num);
                save_applist();
                dot_init();
                // The position argument is passed on, but Refresh rebinds both cached pages
                // whatever it is.
                pager_noti(viewPager.getCurrentItem());
            }
        });

        okDialog = new OKDialog(con);

        // The adapter is tied to this activity's fragment manager and lifecycle, and builds and
        // caches the two DemoObjectFragment pages.
        mDemoCollectionPagerAdapter =
                new DemoCollectionPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.home_pager);
        viewPager.setAdapter(mDemoCollectionPagerAdapter);
        // The page indicator dots follow every page change, whether by swipe or by code.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                dot_init();
            }
        });


        // Sets the dots for the initial page 0, since onPageSelected may not have fired yet.
        dot_init();

        // From here on, package installs rebuild the tile list through PackageEventReceiver and
        // addEvent.
        registerPackageEventReceiver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // h_p is recomputed so fragments built or rebound later size icons for the new shape,
        // keeping it at one hundredth of the shorter side in both orientations.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // In portrait the width is the shorter side: 1080 by 2340 gives h_p 10.8.
            h_p = outMetrics.widthPixels / 100.0F;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // In landscape the height is the shorter side, so a landscape 2340 by 1080 display
            // also gives 10.8.
            h_p = outMetrics.heightPixels / 100.0F;
        }
    }

    /**
     * Checks that a given host package is installed; when it is not, control passes to
     * AppMainActivity and this activity finishes.
     */
    public void is_weblink() {
        boolean isPackage = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the empty catch leaves isPackage false in that case.
            isPackage = (getPackageManager().getPackageInfo("com.abaltatech.wlhostapp", 0) != null);
        } catch (Exception e) {

        }

        if (!isPackage) {
            // finish only marks the activity for closing and does not return from onCreate, so the
            // caller keeps running after this.
            startActivity(new Intent(MainActivity.this, AppMainActivity.class));
            finish();
        }
    }

    /**
     * Repeats the setup from onCreate once location permission is granted, setting strCountry for
     * the tiles' click handlers. This path has no "cn" mapping and no China branch.
     */
    public void init_start() {

        // The same permission gate as onCreate; with neither location permission granted, nothing
        // is set up.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null)
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The country code is "" when there is no location, no geocoder result, no country code
        // or an IOException, and "" selects the default list.
        strCountry = getFromLocation(location);


        base_app_icon = new ArrayList<Integer>();
        base_app_icon_dis = new ArrayList<Integer>();

        // Only "sa" picks the Saudi arrays; every other code, including "", uses the default
        // middle_east set.
        if (strCountry.toLowerCase().equals("sa")) {
            base_app_package = getResources().getStringArray(R.array.saudi_app_package);
            base_app_list = getResources().getStringArray(R.array.saudi_app_name);
            TypedArray ar = getResources().obtainTypedArray(R.array.saudi_app_icon);
            for (int i = 0; i < ar.length(); i++) {
                base_app_icon.add(ar.getResourceId(i, -1));
            }
            ar.recycle();

            TypedArray ar2 = getResources().obtainTypedArray(R.array.saudi_app_icon_off);
            for (int i = 0; i < ar2.length(); i++) {
                base_app_icon_dis.add(ar2.getResourceId(i, -1));
            }
            ar2.recycle();
        } else {
            base_app_package = getResources().getStringArray(R.array.middle_east_app_package); // 중동
            base_app_list = getResources().getStringArray(R.array.middle_east_app_name);
            TypedArray ar = getResources().obtainTypedArray(R.array.middle_east_app_icon);
            for (int i = 0; i < ar.length(); i++) {
                base_app_icon.add(ar.getResourceId(i, -1));
            }
            ar.recycle();

            TypedArray ar2 = getResources().obtainTypedArray(R.array.middle_east_app_icon_off);
            for (int i = 0; i < ar2.length(); i++) {
                base_app_icon_dis.add(ar2.getResourceId(i, -1));
            }
            ar2.recycle();
        }


        // As in onCreate, init has to follow the array loading and come before the adapter is
        // created.
        init();

        dot_01 = (ImageView) findViewById(R.id.dot_01);
        dot_02 = (ImageView) findViewById(R.id.dot_02);

        // A fresh ButtonDialog and listener replace any made earlier, with the same remove, save
        // and refresh steps.
        btnDialog = new ButtonDialog(con);
        btnDialog.setButtonListener(new IPopUpButtonEventListener() {
            @Override
            public void buttonEvent(int num) {
                app_list.remove(num);
                save_applist();
                dot_init();
                pager_noti(viewPager.getCurrentItem());
            }
        });

        okDialog = new OKDialog(con);

        // A new adapter is built and set on the pager, and a new page-change callback is added to
        // the same pager.
        mDemoCollectionPagerAdapter =
                new DemoCollectionPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.home_pager);
        viewPager.setAdapter(mDemoCollectionPagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                dot_init();
            }
        });


        dot_init();

        // From here on, package installs reach addEvent through the receiver.
        registerPackageEventReceiver();
    }


    //위치 정보 가지고 오는 곳
    private String getFromLocation(Location location) {
        // A null location gives "" at once, so callers can pass the result of getLastKnownLocation
        // without checking it.
        if (null == location)
            return "";
        String strReturn = new String();
        try {
            // Asks for up to five addresses near the point; this call blocks the calling thread
            // until the geocoder answers or throws.
            addresses = mGeocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    5);
            // Only the first address is read. Its country code, when present, becomes the result,
            // for example "sa", and the shared fields are cleared before returning.
            if (addresses.size() > 0) {
                address = addresses.get(0);
                if (null != address.getCountryCode())
                    strReturn = address.getCountryCode();
                addresses.clear();
                addresses = null;
                address = null;
                return strReturn;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when no address came back or an IOException was thrown; strReturn is still the
        // empty string then.
        return strReturn;
    }

    /**
     * Builds location Criteria asking for fine accuracy at low power, allowing cost and needing
     * neither altitude nor bearing.
     */
    private Criteria setCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    // app에 있는 app_list 값을 가지고 있는 package 값을 변경함. 없을 경우는 base
    public void init() {
        String APPLIST;
        // The same preferences file and "applist" key that save_applist writes.
        SharedPreferences pref = getSharedPreferences("qualelin_launcher", MODE_PRIVATE);
        String default_list = "";
        // The default joins the base packages with a trailing slash, so a base of a and b gives
        // "a/b/".
        for (String data : base_app_package) {
            default_list += data + "/";
        }
        // On first run, with nothing saved, the default list is used and init keeps exactly the
        // base packages.
        APPLIST = pref.getString("applist", default_list);
        // String.split drops trailing empty strings, so "a/b/x/" yields a, b and x with no empty
        // last entry.
        String str[] = APPLIST.split("/");

        // The saved list must start with the base packages in order. With base a and b, saved
        // "a/b/x/" passes and keeps x as an added app, while saved "b/a/" fails at index 0, is
        // replaced by the base list and loses every added app.
        for (int i = 0; i < base_app_package.length; i++) {
            if (!base_app_package[i].equals(str[i])) {
                str = base_app_package;
                break;
            }
        }

        // exists rebuilds app_list and ex_app from str, checking each package against what is
        // installed now.
        exists(str);

        // Writes back the filtered list, so added apps that exists dropped are removed from the
        // saved list too.
        save_applist();
    }


    // 현재 페이지 위치를 표시
    public void dot_init() {
        // Both dots are made visible on each call, then the one for the current page gets the
        // enabled drawable.
        dot_01.setVisibility(View.VISIBLE);
        dot_02.setVisibility(View.VISIBLE);

        // The pager has two pages, so page 0 lights the first dot and any other page lights the
        // second.
        if (viewPager.getCurrentItem() == 0) {
            dot_01.setBackgroundResource(R.drawable.media_icon_page_enable);
            dot_02.setBackgroundResource(R.drawable.media_icon_page_disable);
        } else {
            dot_01.setBackgroundResource(R.drawable.media_icon_page_disable);
            dot_02.setBackgroundResource(R.drawable.media_icon_page_enable);
        }

    }

    // 설치한 app들을 전부 app_list에 저장
    public void exists(String[] str) {
        // New lists on each call; base packages always keep their slot, while added packages are
        // kept only if installed and launchable.
        app_list = new ArrayList<String>();
        ex_app = new ArrayList<Boolean>();
        for (int i = 0; i < str.length; i++) {
            try {
                // getApplicationInfo throws NameNotFoundException for a missing package, which
                // lands in the catch below.
                if (getPackageManager().getApplicationInfo(str[i], 0) != null) {

                    // Installed but with no launch intent: a base package keeps its slot as
                    // disabled, and an added package is dropped.
                    if (con.getPackageManager().getLaunchIntentForPackage(str[i]) == null) {
                        if (i < base_app_package.length) {
                            app_list.add(str[i]);
                            ex_app.add(false);
                        }
                    } else {
                        // A launchable package is always kept; only base positions add a flag, so
                        // ex_app never grows past the base count.
                        app_list.add(str[i]);
                        if (i < base_app_package.length)
                            ex_app.add(true);

                    }
                } else {

                    // A base package with no application info stays as a disabled slot; an added
                    // one is dropped.
                    if (i < base_app_package.length) {
                        app_list.add(str[i]);
                        ex_app.add(false);
                    }
                }
            } catch (Exception e) {
                // An uninstalled base package still gets a disabled slot. For example, with base
                // a, b and c where only b is installed, the result is app_list a, b, c with ex_app
                // false, true, false.
                if (i < base_app_package.length) {
                    app_list.add(str[i]);
                    ex_app.add(false);
                }
            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Before the location prompt is answered nothing is set up yet; init_start does it.
        if (null == mDemoCollectionPagerAdapter) return;
        // Apps may have been installed or removed while the activity was stopped, so the list is
        // rebuilt and saved before the pages are rebound.
        init();
        pager_noti();
        dot_init();
        // Registers again because onStop unregistered the receiver.
        registerPackageEventReceiver();
    }

    /**
     * Rebuilds the list after a package install so a newly installed base app turns enabled and
     * the pages show it.
     */
    public void addEvent() {
        init();
        pager_noti();
        dot_init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Broadcasts are not received while stopped; the exception thrown when the receiver is
            // not registered is swallowed.
            unregisterPackageEventReceiver();
        } catch (Exception e) {
        }
    }

    /**
     * Ends the clock loop, and releases the receiver when the activity finished in onCreate
     * without ever stopping.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mtime_Handler.removeCallbacksAndMessages(null);
        try {
            unregisterPackageEventReceiver();
        } catch (Exception e) {
        }
    }


    // 설치한 app들을 SharedPreferences "applist" 로 전부 저장
    public void save_applist() {
        // Writes to the same file and key that init reads.
        SharedPreferences pref = getSharedPreferences("qualelin_launcher", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        // Each entry is followed by a slash: a, b and x give "a/b/x/", and an empty app_list gives
        // "".
        String list = "";
        for (String data : app_list) {
            list += data + "/";
        }
        ed.putString("applist", list);
        // commit writes synchronously, so the saved list is on disk before the next step runs.
        ed.commit();
    }

    //add 버튼 눌린 후
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only picker results with RESULT_OK change the list; a cancelled picker leaves everything
        // as it was.
        if (requestCode == REQUEST_PACKAGE) {
            if (resultCode == RESULT_OK) {
                // The chosen package name comes back in the "package_txt" extra.
                String str = data.getStringExtra("package_txt");
                System.out.println("JJJ package_txt: " + str);
                // Appended at the end, past the base slots, so the tiles treat it as an added app.
                app_list.add(str);
                pager_noti();
                save_applist();
                dot_init();
            }
        }
    }

    // 갱신 처리
    public void pager_noti(int position) {
        // Refresh ignores position and rebinds each page the adapter has already created.
        mDemoCollectionPagerAdapter.Refresh(position);
    }

    public void pager_noti() {
        // Uses the pager's current page, so this overload needs viewPager to be set, which happens
        // only after setup.
        pager_noti(viewPager.getCurrentItem());
    }

    // 실행 app 처리
    public static class DemoObjectFragment extends Fragment {
        /**
         * Bundle key for the 1-based page number, set by createFragment to position plus one.
         */
        public static final String ARG_OBJECT = "object";

        /**
         * Inflated with attachToRoot false because the pager attaches the page view itself.
         */
        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


            // Inflate the layout resource that'll be returned
            View rootView = inflater.inflate(R.layout.grid_main, container, false);
            return rootView;
        }


        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

            // The arguments carry the page number; the eight icon and label views are then fetched
            // and sized.
            Bundle args = getArguments();
            ImageView[] ICON = new ImageView[8];
            TextView[] CONTENT = new TextView[8];
            ICON[0] = (ImageView) view.findViewById(R.id.icon_btn_img_01);
            ICON[1] = (ImageView) view.findViewById(R.id.icon_btn_img_02);
            ICON[2] = (ImageView) view.findViewById(R.id.icon_btn_img_03);
            ICON[3] = (ImageView) view.findViewById(R.id.icon_btn_img_04);
            ICON[4] = (ImageView) view.findViewById(R.id.icon_btn_img_05);
            ICON[5] = (ImageView) view.findViewById(R.id.icon_btn_img_06);
            ICON[6] = (ImageView) view.findViewById(R.id.icon_btn_img_07);
            ICON[7] = (ImageView) view.findViewById(R.id.icon_btn_img_08);

            // Each icon is made a square of (int)(h_p * icon_size) pixels, for example 324 when
            // h_p is 10.8.
            ConstraintLayout.LayoutParams para1 = (ConstraintLayout.LayoutParams) ICON[0].getLayoutParams();
            para1.height = (int) (h_p * icon_size);
            para1.width = (int) (h_p * icon_size);
            ICON[0].setLayoutParams(para1);

            ConstraintLayout.LayoutParams para2 = (ConstraintLayout.LayoutParams) ICON[1].getLayoutParams();
            para2.height = (int) (h_p * icon_size);
            para2.width = (int) (h_p * icon_size);

            ICON[1].setLayoutParams(para2);

            ConstraintLayout.LayoutParams para3 = (ConstraintLayout.LayoutParams) ICON[2].getLayoutParams();
            para3.height = (int) (h_p * icon_size);
            para3.width = (int) (h_p * icon_size);

            ICON[2].setLayoutParams(para3);

            ConstraintLayout.LayoutParams para4 = (ConstraintLayout.LayoutParams) ICON[3].getLayoutParams();
            para4.height = (int) (h_p * icon_size);
            para4.width = (int) (h_p * icon_size);

            ICON[3].setLayoutParams(para4);

            ConstraintLayout.LayoutParams para5 = (ConstraintLayout.LayoutParams) ICON[4].getLayoutParams();
            para5.height = (int) (h_p * icon_size);
            para5.width = (int) (h_p * icon_size);

            ICON[4].setLayoutParams(para5);

            ConstraintLayout.LayoutParams para6 = (ConstraintLayout.LayoutParams) ICON[5].getLayoutParams();
            para6.height = (int) (h_p * icon_size);
            para6.width = (int) (h_p * icon_size);

            ICON[5].setLayoutParams(para6);

            ConstraintLayout.LayoutParams para7 = (ConstraintLayout.LayoutParams) ICON[6].getLayoutParams();
            para7.height = (int) (h_p * icon_size);
            para7.width = (int) (h_p * icon_size);

            ICON[6].setLayoutParams(para7);

            ConstraintLayout.LayoutParams para8 = (ConstraintLayout.LayoutParams) ICON[7].getLayoutParams();
            para8.height = (int) (h_p * icon_size);
            para8.width = (int) (h_p * icon_size);

            ICON[7].setLayoutParams(para8);

            CONTENT[0] = (TextView) view.findViewById(R.id.icon_btn_txt_01);
            CONTENT[1] = (TextView) view.findViewById(R.id.icon_btn_txt_02);
            CONTENT[2] = (TextView) view.findViewById(R.id.icon_btn_txt_03);
            CONTENT[3] = (TextView) view.findViewById(R.id.icon_btn_txt_04);
            CONTENT[4] = (TextView) view.findViewById(R.id.icon_btn_txt_05);
            CONTENT[5] = (TextView) view.findViewById(R.id.icon_btn_txt_06);
            CONTENT[6] = (TextView) view.findViewById(R.id.icon_btn_txt_07);
            CONTENT[7] = (TextView) view.findViewById(R.id.icon_btn_txt_08);

            // Page 1 shows global slots 0 to 7 and page 2 slots 8 to 15; slots past 15 are never
            // drawn.
            int index = args.getInt(ARG_OBJECT);
            if (index == 1) {
                // For page 1, i runs from 0 to 7, so ICON[i] and ICON[i % 8] pick the same view.
                for (int i = (index - 1) * 8; i < index * 8; i++) {
                    if (i < MainActivity.app_list.size()) {
                        // A slot below ex_app.size() is a base app, drawn from the regional
                        // arrays; a slot above it is an added app, drawn from its launcher
                        // activity.
                        if (MainActivity.ex_app.size() > i) {    // 기기에 설치되어 있는 app (실행)
                            if (MainActivity.ex_app.get(i)) { // 설치된 app
                                // A launchable base app uses the enabled icon, white text and full
                                // alpha.
                                ICON[i].setImageResource(base_app_icon.get(i));
                                CONTENT[i].setText(base_app_list[i]);
                                CONTENT[i].setTextColor(Color.WHITE);
                                ICON[i].setAlpha(1.0f);
                            } else {   //설치한 app 처리방법
                                // A base app that cannot be launched uses the disabled icon, grey
                                // text and 0.4 alpha.
                                ICON[i].setImageResource(base_app_icon_dis.get(i));

                                CONTENT[i].setText(base_app_list[i]);
                                CONTENT[i].setTextColor(Color.GRAY);
                                ICON[i].setAlpha(0.4f);
                            }
                        } else { // add로 설치한 app
                            // The icon and label come from resolving the package's launch intent;
                            // a null intent or a failed lookup throws and leaves the slot blank.
                            try {
                                Drawable icon;
                                Intent launchIntent = MainActivity.con.getPackageManager().getLaunchIntentForPackage(MainActivity.app_list.get(i));
                                ResolveInfo resolveInfo = con.getPackageManager().resolveActivity(launchIntent, 0);
                                icon = resolveInfo.loadIcon(con.getPackageManager());
                                ICON[i % 8].setImageDrawable(icon);

                                CharSequence label = resolveInfo.loadLabel(con.getPackageManager());
                                CONTENT[i % 8].setText(label);

                                CONTENT[i % 8].setTextColor(Color.WHITE);
                            } catch (Exception e) {
                                ICON[i % 8].setImageResource(R.drawable.ic_blank);
                                CONTENT[i % 8].setText("");
                            }
                        }
                    } else {
                        // Slots past the end of app_list are blank; tapping one opens the app
                        // picker.
                        ICON[i % 8].setImageResource(R.drawable.ic_blank);
                        CONTENT[i % 8].setText("");
                    }
                    // The tag stores the global slot index, which the click and long-click
                    // handlers read to find the package in app_list.
                    ICON[i % 8].setTag(i);
                    ICON[i % 8].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Base app with a launch intent: start it. Base app not installed:
                            // show the OK dialog when strCountry is "cn", otherwise open the
                            // market details page for the package, if an app store is there.
                            // Added app: start it. Empty
                            // slot: open AppListActivity, and the result comes back in
                            // onActivityResult as REQUEST_PACKAGE.
                            int idx = (int) v.getTag();
                            if (idx < ex_app.size()) {
                                if (ex_app.get(idx)) {
                                    Intent in = MainActivity.con.getPackageManager().getLaunchIntentForPackage(app_list.get(idx));
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(in);
                                } else {
                                    if ("cn".equals(strCountry.toLowerCase())) {
                                        okDialog.show("", 0);
                                    } else {
                                        String strTemp = "market://details?id=" + app_list.get(idx);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strTemp));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                    }
                                }
                            } else {
                                if (MainActivity.app_list.size() > idx) {
                                    Intent in = MainActivity.con.getPackageManager().getLaunchIntentForPackage(MainActivity.app_list.get(idx));
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(in);
                                } else {
                                    Intent intent = new Intent(MainActivity.con, AppListActivity.class);
                                    getActivity().startActivityForResult(intent, MainActivity.REQUEST_PACKAGE);
                                }
                            }
                        }
                    });
                    // The long press acts only on added apps: slots at or past the base count that
                    // are still within app_list.
                    ICON[i % 8].setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int idx = (int) v.getTag();
                            if ((MainActivity.base_app_list.length <= idx) && MainActivity.app_list.size() > idx) { // add만 된 경우
                                try {
                                    Intent launchIntent = MainActivity.con.getPackageManager().getLaunchIntentForPackage(MainActivity.app_list.get(idx));
                                    ResolveInfo resolveInfo = con.getPackageManager().resolveActivity(launchIntent, 0);

                                    // Passes the app's label and its global slot index; the dialog
                                    // listener in MainActivity removes that index.
                                    btnDialog.show(resolveInfo.loadLabel(con.getPackageManager()).toString(), idx);

                                } catch (Exception e) {
                                }
                            }
                            // Returning true consumes the long press, so a plain click is not also
                            // fired.
                            return true;
                        }
                    });
                }
            } else if (index == 2) {
                // For page 2, i runs from 8 to 15, so slot 10 is drawn into ICON[2] with tag 10.
                for (int i = (index - 1) * 8; i < index * 8; i++) {
                    if (i < MainActivity.app_list.size()) {
                        if (MainActivity.ex_app.size() > i) {    // 기기에 설치되어 있는 app (실행)
                            if (MainActivity.ex_app.get(i)) { // 설치된 app
                                // i % 8 maps the global slot to this page's view, while the data
                                // lists are read with the global i.
                                ICON[i % 8].setImageResource(base_app_icon.get(i));
                                CONTENT[i % 8].setText(base_app_list[i]);
                                CONTENT[i % 8].setTextColor(Color.WHITE);
                                ICON[i % 8].setAlpha(1.0f);
                            } else {   //설치한 app 처리방법
                                ICON[i % 8].setImageResource(base_app_icon_dis.get(i));

                                CONTENT[i % 8].setText(base_app_list[i]);
                                CONTENT[i % 8].setTextColor(Color.GRAY);
                                ICON[i % 8].setAlpha(0.4f);
                            }
                        } else { // add로 설치한 app
                            try {

                                Drawable icon;
                                Intent launchIntent = MainActivity.con.getPackageManager().getLaunchIntentForPackage(MainActivity.app_list.get(i));
                                ResolveInfo resolveInfo = con.getPackageManager().resolveActivity(launchIntent, 0);
                                icon = resolveInfo.loadIcon(con.getPackageManager());
                                ICON[i % 8].setImageDrawable(icon);


                                CharSequence label = resolveInfo.loadLabel(con.getPackageManager());
                                CONTENT[i % 8].setText(label);

                                CONTENT[i % 8].setTextColor(Color.WHITE);
                            } catch (Exception e) {
                                ICON[i % 8].setImageResource(R.drawable.ic_blank);
                                CONTENT[i % 8].setText("");
                            }
                        }
                    } else {
                        ICON[i % 8].setImageResource(R.drawable.ic_blank);
                        CONTENT[i % 8].setText("");

                    }
                    // The tag keeps the global index, so the handlers find slot 10 in app_list
                    // even though it sits in view 2.
                    ICON[i % 8].setTag(i);
                    ICON[i % 8].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int idx = (int) v.getTag();
                            if (idx < ex_app.size()) {
                                if (ex_app.get(idx)) {
                                    Intent in = MainActivity.con.getPackageManager().getLaunchIntentForPackage(app_list.get(idx));
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(in);
                                } else {
                                    if ("cn".equals(strCountry.toLowerCase())) {
                                        okDialog.show("", 0);
                                    } else {
                                        String strTemp = "market://details?id=" + app_list.get(idx);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strTemp));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                    }
                                }
                            } else {

                                if (MainActivity.app_list.size() > idx) {
                                    Intent in = MainActivity.con.getPackageManager().getLaunchIntentForPackage(MainActivity.app_list.get(idx));
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(in);
                                } else {
                                    Intent intent = new Intent(MainActivity.con, AppListActivity.class);
                                    getActivity().startActivityForResult(intent, MainActivity.REQUEST_PACKAGE);
                                }
                            }
                        }
                    });
                    // The same long-press rule as page 1: added apps only, at their global index.
                    ICON[i % 8].setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int idx = (int) v.getTag();
                            if ((MainActivity.base_app_list.length <= idx) && MainActivity.app_list.size() > idx) { // add만 된 경우
                                try {
                                    Intent launchIntent = MainActivity.con.getPackageManager().getLaunchIntentForPackage(MainActivity.app_list.get(idx));
                                    ResolveInfo resolveInfo = con.getPackageManager().resolveActivity(launchIntent, 0);

                                    btnDialog.show(resolveInfo.loadLabel(con.getPackageManager()).toString(), idx);

                                } catch (Exception e) {
                                }
                            }
                            return true;
                        }
                    });
                }
            }
        }


        /**
         * Rebinds an already created page after app_list changes, with the same slot rules as
         * onViewCreated. It returns early when the view does not exist yet.
         */
        public void onViewRefresh() {

            // getView is null before onCreateView or after the view is destroyed, and then there
            // is nothing to rebind.
            View view = this.getView();
            if (view == null) return;
            Bundle args = getArguments();
            ImageView[] ICON = new ImageView[8];
            TextView[] CONTENT = new TextView[8];
            ICON[0] = (ImageView) view.findViewById(R.id.icon_btn_img_01);
            ICON[1] = (ImageView) view.findViewById(R.id.icon_btn_img_02);
            ICON[2] = (ImageView) view.findViewById(R.id.icon_btn_img_03);
            ICON[3] = (ImageView) view.findViewById(R.id.icon_btn_img_04);
            ICON[4] = (ImageView) view.findViewById(R.id.icon_btn_img_05);
            ICON[5] = (ImageView) view.findViewById(R.id.icon_btn_img_06);
            ICON[6] = (ImageView) view.findViewById(R.id.icon_btn_img_07);
            ICON[7] = (ImageView) view.findViewById(R.id.icon_btn_img_08);

            ConstraintLayout.LayoutParams para1 = (ConstraintLayout.LayoutParams) ICON[0].getLayoutParams();
            para1.height = (int) (h_p * icon_size);
            para1.width = (int) (h_p * icon_size);
            ICON[0].setLayoutParams(para1);

            ConstraintLayout.LayoutParams para2 = (ConstraintLayout.LayoutParams) ICON[1].getLayoutParams();
            para2.height = (int) (h_p * icon_size);
            para2.width = (int) (h_p * icon_size);
            ICON[1].setLayoutParams(para2);

            ConstraintLayout.LayoutParams para3 = (ConstraintLayout.LayoutParams) ICON[2].getLayoutParams();
            para3.height = (int) (h_p * icon_size);
            para3.width = (int) (h_p * icon_size);
            ICON[2].setLayoutParams(para3);

            ConstraintLayout.LayoutParams para4 = (ConstraintLayout.LayoutParams) ICON[3].getLayoutParams();
            para4.height = (int) (h_p * icon_size);
            para4.width = (int) (h_p * icon_size);
            ICON[3].setLayoutParams(para4);

            ConstraintLayout.LayoutParams para5 = (ConstraintLayout.LayoutParams) ICON[4].getLayoutParams();
            para5.height = (int) (h_p * icon_size);
            para5.width = (int) (h_p * icon_size);
            ICON[4].setLayoutParams(para5);

            ConstraintLayout.LayoutParams para6 = (ConstraintLayout.LayoutParams) ICON[5].getLayoutParams();
            para6.height = (int) (h_p * icon_size);
            para6.width = (int) (h_p * icon_size);
            ICON[5].setLayoutParams(para6);

            ConstraintLayout.LayoutParams para7 = (ConstraintLayout.LayoutParams) ICON[6].getLayoutParams();
            para7.height = (int) (h_p * icon_size);
            para7.width = (int) (h_p * icon_size);
            ICON[6].setLayoutParams(para7);

            ConstraintLayout.LayoutParams para8 = (ConstraintLayout.LayoutParams) ICON[7].getLayoutParams();
            para8.height = (int) (h_p * icon_size);
            para8.width = (int) (h_p * icon_size);
            ICON[7].setLayoutParams(para8);

            CONTENT[0] = (TextView) view.findViewById(R.id.icon_btn_txt_01);
            CONTENT[1] = (TextView) view.findViewById(R.id.icon_btn_txt_02);
            CONTENT[2] = (TextView) view.findViewById(R.id.icon_btn_txt_03);
            CONTENT[3] = (TextView) view.findViewById(R.id.icon_btn_txt_04);
            CONTENT[4] = (TextView) view.findViewById(R.id.icon_btn_txt_05);
            CONTENT[5] = (TextView) view.findViewById(R.id.icon_btn_txt_06);
            CONTENT[6] = (TextView) view.findViewById(R.id.icon_btn_txt_07);
            CONTENT[7] = (TextView) view.findViewById(R.id.icon_btn_txt_08);


            // The page number from the arguments, 1 or 2, chooses which eight global slots are
            // bound.
            int index = args.getInt(ARG_OBJECT);

            if (index == 1) {
                for (int i = (index - 1) * 8; i < index * 8; i++) {
                    if (i < MainActivity.app_list.size()) {
                        if (MainActivity.ex_app.size() > i) {    // 기기에 설치되어 있는 app (실행)

                            if (MainActivity.ex_app.get(i)) { // 설치된 app
                                // For page 1, i is below 8, so indexing the view arrays with i
                                // matches i % 8.
                                ICON[i].setImageResource(base_app_icon.get(i));
                                CONTENT[i].setText(base_app_list[i]);
                                CONTENT[i].setTextColor(Color.WHITE);
                                ICON[i].setAlpha(1.0f);

                            } else {   //설치한 app 처리방법
                                ICON[i].setImageResource(base_app_icon_dis.get(i));
                                CONTENT[i].setText(base_app_list[i]);
                                CONTENT[i].setTextColor(Color.GRAY);
                                ICON[i].setAlpha(0.4f);
                            }
                        } else { // add로 설치한 app
                            try {
                                Intent launchIntent = MainActivity.con.getPackageManager().getLaunchIntentForPackage(MainActivity.app_list.get(i));
                                ResolveInfo resolveInfo = con.getPackageManager().resolveActivity(launchIntent, 0);

                                ICON[i].setImageDrawable(resolveInfo.loadIcon(con.getPackageManager()));
                                CONTENT[i].setText(resolveInfo.loadLabel(con.getPackageManager()));
                                CONTENT[i].setTextColor(Color.WHITE);
                            } catch (Exception e) {
                                ICON[i].setImageResource(R.drawable.ic_blank);
                                CONTENT[i].setText("");
                            }
                        }
                    } else {
                        ICON[i].setImageResource(R.drawable.ic_blank);
                        CONTENT[i].setText("");
                    }
                    ICON[i].setTag(i);
                    ICON[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int idx = (int) v.getTag();
                            if (idx < ex_app.size()) {
                                if (ex_app.get(idx)) {
                                    Intent in = MainActivity.con.getPackageManager().getLaunchIntentForPackage(app_list.get(idx));
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(in);
                                } else {
                                    if ("cn".equals(strCountry.toLowerCase())) {
                                        okDialog.show("", 0);
                                    } else {
                                        String strTemp = "market://details?id=" + app_list.get(idx);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strTemp));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                    }
                                }
                            } else {
                                if (MainActivity.app_list.size() > idx) {
                                    Intent in = MainActivity.con.getPackageManager().getLaunchIntentForPackage(MainActivity.app_list.get(idx));
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(in);
                                } else {
                                    Intent intent = new Intent(MainActivity.con, AppListActivity.class);
                                    getActivity().startActivityForResult(intent, MainActivity.REQUEST_PACKAGE);
                                }
                            }
                        }
                    });
                    // The listeners are replaced on each refresh, so they always see the current
                    // slot rules.
                    ICON[i].setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int idx = (int) v.getTag();
                            if ((MainActivity.base_app_list.length <= idx) && MainActivity.app_list.size() > idx) { // add만 된 경우
                                // The label is taken from the text view captured when this refresh
                                // ran, at the slot's view position idx % 8.
                                btnDialog.show(CONTENT[idx % 8].getText().toString(), idx);
                            }
                            return true;
                        }
                    });
                }
            } else if (index == 2) {
                // Page 2 binds global slots 8 to 15 into views 0 to 7.
                for (int i = (index - 1) * 8; i < index * 8; i++) {
                    if (i < MainActivity.app_list.size()) {
                        if (MainActivity.ex_app.size() > i) {    // 기기에 설치되어 있는 app (실행)
                            if (MainActivity.ex_app.get(i)) { // 설치된 app
                                ICON[i % 8].setImageResource(base_app_icon.get(i));
                                CONTENT[i % 8].setText(base_app_list[i]);
                                CONTENT[i % 8].setTextColor(Color.WHITE);
                                ICON[i % 8].setAlpha(1.0f);
                            } else {   //설치한 app 처리방법
                                ICON[i % 8].setImageResource(base_app_icon_dis.get(i));
                                CONTENT[i % 8].setText(base_app_list[i]);
                                CONTENT[i % 8].setTextColor(Color.GRAY);
                                ICON[i % 8].setAlpha(0.4f);
                            }
                        } else { // add로 설치한 app
                            try {
                                Intent launchIntent = MainActivity.con.getPackageManager().getLaunchIntentForPackage(MainActivity.app_list.get(i));
                                ResolveInfo resolveInfo = con.getPackageManager().resolveActivity(launchIntent, 0);

                                ICON[i % 8].setImageDrawable(resolveInfo.loadIcon(con.getPackageManager()));
                                CONTENT[i % 8].setText(resolveInfo.loadLabel(con.getPackageManager()));
                                CONTENT[i % 8].setTextColor(Color.WHITE);
                            } catch (Exception e) {
                                ICON[i % 8].setImageResource(R.drawable.ic_blank);
                                CONTENT[i % 8].setText("");
                            }
                        }
                    } else {
                        ICON[i % 8].setImageResource(R.drawable.ic_blank);
                        CONTENT[i % 8].setText("");
                    }
                    ICON[i % 8].setTag(i);
                    ICON[i % 8].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int idx = (int) v.getTag();
                            if (idx < ex_app.size()) {
                                if (ex_app.get(idx)) {
                                    Intent in = MainActivity.con.getPackageManager().getLaunchIntentForPackage(app_list.get(idx));
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(in);
                                } else {
                                    if ("cn".equals(strCountry.toLowerCase())) {
                                        okDialog.show("", 0);
                                    } else {
                                        String strTemp = "market://details?id=" + app_list.get(idx);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strTemp));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                    }
                                }
                            } else {
                                if (MainActivity.app_list.size() > idx) {
                                    Intent in = MainActivity.con.getPackageManager().getLaunchIntentForPackage(MainActivity.app_list.get(idx));
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(in);
                                } else {
                                    Intent intent = new Intent(MainActivity.con, AppListActivity.class);
                                    getActivity().startActivityForResult(intent, MainActivity.REQUEST_PACKAGE);
                                }
                            }
                        }
                    });
                    ICON[i % 8].setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int idx = (int) v.getTag();
                            if ((MainActivity.base_app_list.length <= idx) && MainActivity.app_list.size() > idx) { // add만 된 경우
                                // The label comes from the text view at idx % 8, so slot 10 reads
                                // from the third label.
                                btnDialog.show(CONTENT[idx % 8].getText().toString(), idx);
                            }
                            return true;
                        }
                    });
                }
            }
        }

    }


    /**
     * Two fixed pages backed by DemoObjectFragment; it keeps a reference to each page it creates
     * so Refresh can rebind them after app_list changes.
     */
    class DemoCollectionPagerAdapter extends FragmentStateAdapter {


        /**
         * The cached fragments for positions 0 and 1; each is set the first time createFragment
         * runs for its position.
         */
        DemoObjectFragment index_0;
        DemoObjectFragment index_1;


        public DemoCollectionPagerAdapter(FragmentManager fm) {
            // Bound to the activity's lifecycle, which the adapter uses to manage its fragments.
            super(fm, getLifecycle());
        }

        /**
         * Ids equal positions 0 and 1, matching the default item rules for a fixed two-page list.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * The position argument is not used; each page created so far is rebound, and
         * onViewRefresh skips a page that has no view.
         */
        public void Refresh(int position) {
            if (null != index_0) {
                index_0.onViewRefresh();
            }
            if (null != index_1) {
                index_1.onViewRefresh();
            }

        }

        @Override
        public Fragment createFragment(int position) {

            Fragment fragment = null;
            // A page is reused if it was made before; otherwise a new one is made with page number
            // position plus one and cached.
            if (position == 0) fragment = index_0;
            else fragment = index_1;

            if (fragment == null) {
                fragment = new DemoObjectFragment();
                Bundle args = new Bundle();
                args.putInt(DemoObjectFragment.ARG_OBJECT, position + 1);
                fragment.setArguments(args);
                if (position == 0) {
                    index_0 = (DemoObjectFragment) fragment;
                } else {
                    index_1 = (DemoObjectFragment) fragment;
                }
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Two pages of eight slots each give sixteen tiles; app_list entries from index 16 on
            // are never shown.
            return 2;
        }
    }

    /**
     * Listens for package-added and install broadcasts; the package data scheme must be added, or
     * these package broadcasts do not match the filter.
     */
    private void registerPackageEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addDataScheme("package");
        registerReceiver(mPackageEventReceiver, filter);
    }

    private void unregisterPackageEventReceiver() {
        unregisterReceiver(mPackageEventReceiver);
    }


    /**
     * Inner class, so it can call addEvent on the activity that registered it.
     */
    public class PackageEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri packageData = intent.getData();
            // Package broadcasts carry a package: URI whose scheme-specific part is the package
            // name.
            final String packageName = packageData.getSchemeSpecificPart();

            final String action = intent.getAction();
            // Only ACTION_PACKAGE_ADDED leads to a rebuild; it runs the full init, which also
            // saves the list again.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                addEvent();
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {

            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; a grant runs the deferred setup in init_start, and a
        // denial finishes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            init_start();
        } else {
            finish();
        }

    }

    /**
     * Each message posts the next one 500 ms later, which keeps the clock loop running from
     * onCreate until onDestroy.
     */
    private Handler mtime_Handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            PrintTime();
            mtime_Handler.sendMessageDelayed(mtime_Handler.obtainMessage(0), 500);
        }
    };

    /**
     * Writes the date and time from the current clock into the two home views; it is called at
     * start and by each handler message.
     */
    public void PrintTime() {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // The date pattern puts the abbreviated day name on its own line, then the month without
        // padding and the two-digit day.
        SimpleDateFormat sdfNow = new SimpleDateFormat("E\nM.dd", Locale.ENGLISH);
        // Uses a 12-hour clock with no AM or PM marker, so 13:05 is shown as 01:05.
        SimpleDateFormat sdfNow_time = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
        String formatDate = sdfNow.format(date);
        String formatTime = sdfNow_time.format(date);
        home_date.setText(formatDate);
        home_time.setText(formatTime);
    }
}
