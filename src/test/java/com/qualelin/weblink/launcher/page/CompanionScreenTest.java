/*
 * Tests AppMainActivity, which MainActivity starts when the host package is missing, under
 * Robolectric with the CountryGeocoder shadow. Helpers build a new activity, switch tabs by
 * clicking a button and reading the fragment in frameLayout, and run a first start that answers
 * the location prompt with a grant. The tile, label, drawable and idle helpers come from
 * HomeScreenTest, so both screens are checked through the same view ids and drawable resource
 * checks.
 */
package com.qualelin.weblink.launcher.page;

import static com.qualelin.weblink.launcher.page.HomeScreenTest.drawable;
import static com.qualelin.weblink.launcher.page.HomeScreenTest.idle;
import static com.qualelin.weblink.launcher.page.HomeScreenTest.label;
import static com.qualelin.weblink.launcher.page.HomeScreenTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualelin.weblink.launcher.Device;
import com.qualelin.weblink.launcher.R;
import com.qualelin.weblink.launcher.dialog.OKFragmentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * What the companion screen does, each part through AppMainActivity and its tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = Device.CountryGeocoder.class)
public class CompanionScreenTest {

    /**
     * Builds without an intent and runs setup to resumed; each call makes a new instance.
     */
    static ActivityController<AppMainActivity> start() {
        return Robolectric.buildActivity(AppMainActivity.class).setup();
    }

    /**
     * The fragment transaction runs only when the looper idles, so the frame is read after idle.
     */
    static Fragment tab(AppMainActivity screen, int button) {
        screen.findViewById(button).performClick();
        idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Location is granted through the prompt, so init_start hands the country on. */
    static AppMainActivity firstRun(String country) {
        // A location is placed without a granted permission, so start-up must prompt. Fine
        // location is checked as the first permission asked for, and the grant is set before the
        // callback is called directly, as Robolectric never answers prompts.
        Device.locate(country);
        AppMainActivity screen = start().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        Device.grantLocation();
        screen.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        return screen;
    }

    /**
     * The host check also runs on resume, not only at creation. A screen that is already showing
     * finishes after pause and resume once the host appears, and a new instance finishes at once;
     * both start MainActivity.
     */
    @Test
    public void handsBackToHomeOnceHostAppIsInstalled() {
        ActivityController<AppMainActivity> controller = start();
        assertFalse(controller.get().isFinishing());
        Device.installHost();
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(MainActivity.class.getName(), Device.started().getComponent().getClassName());

        assertTrue(start().get().isFinishing());
        assertEquals(MainActivity.class.getName(), Device.started().getComponent().getClassName());
    }

    @Test
    public void locationGrantHandsCountryToAppsTabAndDenialCloses() {
        // The country found after a granted prompt reaches the apps tab, as the label of its first
        // tile shows.
        AppMainActivity screen = firstRun("CN");
        tab(screen, R.id.icon_btn_02);
        assertEquals("Baidu Maps", label(screen, 0).getText().toString());

        // A denied result passed to the callback makes the screen finish.
        AppMainActivity denied = start().get();
        denied.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }

    @Test
    public void regionPicksAppsTabListAndHidesSlotsPastIt() {
        // Location is granted beforehand, so no prompt appears and the country applies from
        // start-up.
        Device.grantLocation();
        // Each case gives the country, the expected label of slot 4, and how many of the 8 slots
        // are visible. For example, sa gives a five-app list, so slots 0 to 4 are VISIBLE and
        // slots 5 to 7 are INVISIBLE. cn, fr and no location all give the same six-app list.
        String[][] cases = {{"sa", "Castbox", "5"}, {"cn", "YT Music", "6"}, {"fr", "YT Music", "6"}, {null, "YT Music", "6"}};
        for (String[] c : cases) {
            Device.locate(c[0]);
            AppMainActivity screen = start().get();
            tab(screen, R.id.icon_btn_02);
            assertEquals(c[1], label(screen, 4).getText().toString());
            int shown = Integer.parseInt(c[2]);
            for (int slot = 0; slot < 8; slot++) {
                assertEquals(slot < shown ? View.VISIBLE : View.INVISIBLE, tile(screen, slot).getVisibility());
            }
        }
        // A location whose address has no country code falls back to the same list as having no
        // location.
        Device.locate("sa");
        Device.CountryGeocoder.country = null; // an address without a country code
        AppMainActivity screen = start().get();
        tab(screen, R.id.icon_btn_02);
        assertEquals("YT Music", label(screen, 4).getText().toString());
    }

    /**
     * Home is the first page shown. The tabs are clicked in the order apps, help, home, so each
     * click leaves another tab, and after each click exactly one button, the clicked one, is
     * selected.
     */
    @Test
    public void tabsSwitchPagesAndMarkTheSelectedTab() {
        Device.grantLocation();
        AppMainActivity screen = start().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof FragmentHome);
        int[] buttons = {R.id.icon_btn_01, R.id.icon_btn_02, R.id.icon_btn_03};
        Class<?>[] pages = {FragmentHome.class, FragmentAPP.class, FragmentHelp.class};
        for (int i : new int[]{1, 2, 0}) {
            assertEquals(pages[i], tab(screen, buttons[i]).getClass());
            for (int b = 0; b < 3; b++) {
                assertEquals(b == i, screen.findViewById(buttons[b]).isSelected());
            }
        }
    }

    @Test
    public void homeTabTellsWhetherHostAppIsInstalledAndOpensItsStorePage() {
        AppMainActivity screen = start().get();
        TextView message = screen.findViewById(R.id.textView);
        assertEquals(screen.getString(R.string.weblink_download_maessage), message.getText().toString());
        screen.findViewById(R.id.btn01).performClick();
        assertEquals(Uri.parse("market://details?id=" + Device.HOST), Device.started().getData());
        // With unresolvable intents refused, the second tap must start nothing and throw nothing.
        shadowOf(Device.app()).checkActivities(true); // no app store on the device
        screen.findViewById(R.id.btn01).performClick();
        assertNull(Device.started());
        // Turned back off so that later starts in this test are not refused.
        shadowOf(Device.app()).checkActivities(false);

        // With the host installed, a new instance shows the disconnect message and hides btn01 as
        // INVISIBLE.
        Device.installHost();
        screen = start().get();
        assertEquals(screen.getString(R.string.disconnect_maessage), ((TextView) screen.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn01).getVisibility());
    }

    /**
     * On the apps tab, an installed app's tile is white at full alpha with its own icon. A missing
     * app is gray at 0.4 alpha with an off icon.
     */
    @Test
    public void appsTabLaunchesInstalledAppsAndOpensStorePageOfMissingOnes() {
        Device.install(HomeScreenTest.WAZE, "Waze", true);
        Device.grantLocation();
        AppMainActivity screen = start().get();
        tab(screen, R.id.icon_btn_02);
        assertEquals(Color.WHITE, label(screen, 1).getCurrentTextColor());
        assertEquals(1f, tile(screen, 1).getAlpha(), 0.001);
        assertEquals(R.drawable.ic_waze, drawable(tile(screen, 1)));
        assertEquals(Color.GRAY, label(screen, 0).getCurrentTextColor());
        assertEquals(0.4f, tile(screen, 0).getAlpha(), 0.001);
        assertEquals(R.drawable.ic_maps_off, drawable(tile(screen, 0)));

        // An installed app launches in a new task. A missing one opens its store page, and once no
        // store resolves, the tap starts nothing.
        tile(screen, 1).performClick();
        Intent launched = Device.started();
        assertEquals(HomeScreenTest.WAZE, launched.getComponent().getPackageName());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        tile(screen, 0).performClick();
        assertEquals(Uri.parse("market://details?id=com.google.android.apps.maps"), Device.started().getData());
        shadowOf(Device.app()).checkActivities(true); // no app store on the device
        tile(screen, 0).performClick();
        assertNull(Device.started());
    }

    /**
     * On a cn first run, tapping a missing app shows a one-button fragment dialog tagged tag. Its
     * btn01 removes the fragment after idle.
     */
    @Test
    public void missingAppInCnShowsOkDialogThatOkCloses() {
        AppMainActivity screen = firstRun("cn");
        tab(screen, R.id.icon_btn_02);
        tile(screen, 0).performClick();
        idle();
        OKFragmentDialog dialog = (OKFragmentDialog) screen.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(dialog.getDialog().isShowing());
        dialog.getView().findViewById(R.id.btn01).performClick();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    /**
     * The help page's first child is a TextView holding help_text, and it is shown once the third
     * tab's fragment is in place.
     */
    @Test
    public void helpTabShowsHelpPage() {
        AppMainActivity screen = start().get();
        ViewGroup page = (ViewGroup) tab(screen, R.id.icon_btn_03).getView();
        assertTrue(page.isShown());
        assertEquals(screen.getString(R.string.help_text), ((TextView) page.getChildAt(0)).getText().toString());
    }
}
