/*
 * Asks the user at runtime for fine location access on Android 6.0 and later if it is not yet
 * granted; on older versions nothing happens because permissions are granted at install.
 */
package com.qualelin.weblink.launcher.page;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHandler {

    public static void requestPermission(final Activity activity) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            final List<String> toRequest = new ArrayList<String>();
            for (String permission : permissions) {
                // Only permissions that are not yet granted are collected, so nothing is requested
                // when all are held.
                if (!(ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)) {
                    toRequest.add(permission);
                }
            }
            System.out.println("JJJ Build.toRequest.size() : " + toRequest.size());
            if (toRequest.size() > 0) {
                String[] p = new String[toRequest.size()];
                toRequest.toArray(p);
                // Uses request code 0; the call returns at once and the outcome goes to the
                // activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, p, 0);
            }
        }
    }
}
