package com.qualelin.weblink.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qualelin.weblink.launcher.page.AppMainActivity;
import com.qualelin.weblink.launcher.page.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home screen's jobs, each from MainActivity started by the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = Device.CountryGeocoder.class)
public class HomeScreenTest {

    static MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Device.app(), MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void handsOffToCompanionScreenWithoutHostApp() {
        MainActivity home = start();
        assertTrue(home.isFinishing());
        assertEquals(AppMainActivity.class.getName(),
                Device.started().getComponent().getClassName());
    }
}
