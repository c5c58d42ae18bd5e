/*
 * Drives one full launch in a single Robolectric test method. It installs packages named by system
 * properties, places the location, and builds MainActivity from a launcher intent. If MainActivity
 * started AppMainActivity, it builds that activity from the same intent instead. It then grants
 * any location prompt, runs the main looper, prints every shown, non-empty text, and renders the
 * window's decor view into a PNG. Native graphics mode makes the draw call produce real pixels at
 * the landscape size set in the qualifiers.
 */
package com.qualelin.weblink.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualelin.weblink.launcher.page.AppMainActivity;
import com.qualelin.weblink.launcher.page.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

/**
 * Starts the launcher the way a device does, under Robolectric; this is the app's start, not a
 * test. Run: mvn test -Dtest=LauncherStart [-Dapps=pkg,pkg] [-Dhost=true] [-Dcountry=sa]
 * apps: packages installed as launchable apps; host: install the host app; country: the country
 * of the last known location. It grants location when asked, follows the hand-off to
 * AppMainActivity, prints the tile labels and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = Device.CountryGeocoder.class)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        // An unset apps property splits into one empty string, which is skipped. Each package is
        // its own label, so -Dapps=a,b installs a and b, labelled a and b.
        for (String pkg : System.getProperty("apps", "").split(",")) {
            if (!pkg.isEmpty()) Device.install(pkg, pkg, true);
        }
        // Boolean.getBoolean is true only when the host property equals true, ignoring case.
        if (Boolean.getBoolean("host")) Device.installHost();
        // With no country property, null is passed, which leaves no last known location.
        Device.locate(System.getProperty("country"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Device.app(), MainActivity.class.getName());
        // setup runs the activity through create, start, resume and visible, so its start-up
        // decisions have already happened when get returns.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent next = Device.started();
        // Only a hand-off to AppMainActivity is followed; no started activity, or any other one,
        // keeps MainActivity as the screen. AppMainActivity is built from the exact intent
        // MainActivity sent.
        if (next != null && next.getComponent().getClassName().equals(AppMainActivity.class.getName())) {
            System.out.println("MainActivity hands off to AppMainActivity");
            activity = Robolectric.buildActivity(AppMainActivity.class, next).setup().get();
        }
        // The prompt is read from whichever activity is now current. Permissions are granted
        // before the callback runs, so the permission state agrees with the granted result passed
        // under request code 0.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            Device.grantLocation();
            activity.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // 600 ms of simulated main-looper time lets work posted at start-up or from the grant run
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(root);
        // The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality value
        // of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /**
     * Walks the tree depth first in child order. Only shown TextViews with text are printed, and
     * newlines become spaces, so a two-line label prints on one line.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
