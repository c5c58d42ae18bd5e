/*
 * Fakes the device state that the launcher reads, through Robolectric shadows: installed packages,
 * with or without a launcher activity, the host package, granted location permissions, a last
 * known network location, and the country code that a geocoder returns for it. locate writes the
 * country into CountryGeocoder's static field. A test class that lists CountryGeocoder in its
 * @Config shadows gets that country back from any Geocoder lookup. started reads the shadow
 * application's queue of started activities, so each call consumes what it returns.
 */
package com.qualelin.weblink.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test helper: the device state the app reads (other apps, the host app, location and its
 * country), set through Robolectric.
 */
public class Device {
    /** The host app package that the launcher checks for. */
    public static final String HOST = "com.abaltatech.wlhostapp";

    /**
     * Every helper works on this application, so they all share one package manager, one location
     * manager and one queue of started activities.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs pkg with the given label; a launchable one gets a MAIN/LAUNCHER activity. */
    public static void install(String pkg, String label, boolean launchable) {
        // Each package gets a plain label and a red icon, so code that loads labels or application
        // icons finds both for every installed package.
        PackageManager pm = app().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(pkg, new ColorDrawable(Color.RED));
        // Queries for launchable apps match only a MAIN/LAUNCHER filter, so a non-launchable
        // package stays installed but has no activity to start. The activity name is derived from
        // the package; for example, com.waze gets com.waze.Main.
        if (launchable) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = pkg;
            activity.name = pkg + ".Main";
            activity.nonLocalizedLabel = label;
            // The activity shares the package's ApplicationInfo, so both resolve to the same
            // package and label.
            activity.applicationInfo = info.applicationInfo;
            shadowOf(pm).addOrUpdateActivity(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
        }
    }

    /**
     * The host package needs no launcher activity; the tests only need it to be installed.
     */
    public static void installHost() {
        install(HOST, "Host", false);
    }

    /** The next activity the app started, past Robolectric's own permission prompt. */
    public static Intent started() {
        // Permission prompts arrive in the same queue as ACTION_REQUEST_PERMISSIONS intents, so
        // they are skipped. A null result means nothing else was started since the last read, and
        // tests use this to prove that a tap started nothing.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Both location permissions are granted, so a check of either one passes and no prompt is
     * needed.
     */
    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A last known network location in country (null: no location at all). */
    public static void locate(String country) {
        // The country is stored first. A null country leaves the network provider with no last
        // known location, so a lookup gets null.
        CountryGeocoder.country = country;
        Location location = country == null ? null : new Location(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            // The coordinates are fixed; CountryGeocoder ignores them, so only the stored country
            // decides the answer.
            location.setLatitude(24.7);
            location.setLongitude(46.7);
        }
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** Geocoder that answers with the country set by locate. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Static, so locate and tests can set it without an instance. Null yields an address that
         * has no country code.
         */
        public static String country;

        /**
         * Replaces Geocoder.getFromLocation: whatever the coordinates or maxResults, it returns a
         * list of exactly one English address carrying the stored code.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> list = new ArrayList<>();
            Address address = new Address(Locale.ENGLISH);
            address.setCountryCode(country);
            list.add(address);
            return list;
        }
    }
}
