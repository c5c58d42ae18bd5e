/*
 * Tests MainActivity started by a launcher intent, under Robolectric with the CountryGeocoder
 * shadow. Helpers install the host and grant location, so the grid builds during setup without a
 * prompt. Other helpers write and read the saved app list in the qualelin_launcher preferences and
 * find numbered tile and label views by building resource ids from their names. Several helpers
 * are static and package-private, so CompanionScreenTest reuses them. MainActivity keeps the
 * region's base list, the current app list, the country and a dialog in static fields, which tests
 * read directly or reset as a new process would.
 */
package com.qualelin.weblink.launcher.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.qualelin.weblink.launcher.dialog.ButtonDialog;
import com.qualelin.weblink.launcher.dialog.OKDialog;
import com.qualelin.weblink.launcher.Device;
import com.qualelin.weblink.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * What the home screen does, each part from MainActivity started by the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = Device.CountryGeocoder.class)
public class HomeScreenTest {
    /**
     * NOTES is used only as an added app, placed after the base list.
     */
    static final String NOTES = "org.example.notes";
    /**
     * WAZE is the package of the middle east base list's second tile, so installing it turns slot
     * 1 from missing to installed.
     */
    static final String WAZE = "com.waze";

    /**
     * setup runs the activity through create, start, resume and visible, so the hand-off or grid
     * decision has already run when get returns.
     */
    static ActivityController<MainActivity> start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Device.app(), MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** The home screen with the host app installed and location granted. */
    static ActivityController<MainActivity> home() {
        // The host keeps MainActivity from handing off, and the granted location avoids the
        // prompt.
        Device.installHost();
        Device.grantLocation();
        return start();
    }

    /** Saves the middle east base list followed by the added packages. */
    static void save(String... added) {
        // Every name gets a trailing slash; for example, base entries a and b plus added c give
        // a/b/c/, the form the saved-list assertions check with endsWith and contains.
        String list = "";
        for (String pkg : Device.app().getResources().getStringArray(R.array.middle_east_app_package)) list += pkg + "/";
        for (String pkg : added) list += pkg + "/";
        prefs(list);
    }

    static void prefs(String applist) {
        // commit writes synchronously, so the value is stored before an activity reads it; mode 0
        // is MODE_PRIVATE.
        Device.app().getSharedPreferences("qualelin_launcher", 0).edit().putString("applist", applist).commit();
    }

    static String saved() {
        // Null when no list was ever saved.
        return Device.app().getSharedPreferences("qualelin_launcher", 0).getString("applist", null);
    }

    /**
     * Tiles and labels are looked up by their numbered ids on the current page's views.
     */
    static ImageView tile(Activity home, int slot) {
        return home.findViewById(id("icon_btn_img_0", slot));
    }

    static TextView label(Activity home, int slot) {
        return home.findViewById(id("icon_btn_txt_0", slot));
    }

    /**
     * Slots count from 0 but the ids count from 1, so slot 6 maps to icon_btn_img_07. The fixed 0
     * in the prefix limits this to slots 0 to 8.
     */
    static int id(String prefix, int slot) {
        return Device.app().getResources().getIdentifier(prefix + (slot + 1), "id", Device.app().getPackageName());
    }

    /**
     * Compares icons by the resource they were created from rather than by pixels.
     */
    static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * The same check applied to a view's background, used for the page dots.
     */
    static int dot(Activity home, int id) {
        return shadowOf(home.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * 100 ms of main-looper time runs posted work and short delays.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * With no host package, MainActivity finishes at once and starts AppMainActivity.
     */
    @Test
    public void handsOffToCompanionScreenWithoutHostApp() {
        MainActivity home = start().get();
        assertTrue(home.isFinishing());
        assertEquals(AppMainActivity.class.getName(), Device.started().getComponent().getClassName());
    }

    @Test
    public void clockShowsWeekdayDateAnd12HourTimeAndKeepsCurrent() {
        MainActivity home = home().get();
        TextView date = home.findViewById(R.id.home_date);
        TextView time = home.findViewById(R.id.home_time);
        // The date is the English short weekday, a newline, then the month and two-digit day.
        assertEquals(new SimpleDateFormat("E\nM.dd", Locale.ENGLISH).format(new Date()), date.getText().toString());
        // The time is cleared, so text that appears within 500 ms must come from the activity
        // rewriting it on its own. The pattern allows hours 01 to 12 only.
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(time.getText().toString().matches("(0[1-9]|1[0-2]):[0-5][0-9]"));
    }

    /**
     * Slots 0 to 5 hold the base list, slot 6 the added NOTES, and slot 7 a blank, unlabelled
     * tile. Base apps show even when missing: slot 0 is gray with an off icon, while the installed
     * WAZE in slot 1 is white.
     */
    @Test
    public void gridShowsBaseAppsAddedAppsEmptyTilesAndPageDots() {
        Device.install(WAZE, "Waze", true);
        Device.install(NOTES, "Notes", true);
        save(NOTES);
        MainActivity home = home().get();

        assertEquals("Maps", label(home, 0).getText().toString());
        assertEquals(Color.GRAY, label(home, 0).getCurrentTextColor());
        assertEquals(0.4f, tile(home, 0).getAlpha(), 0.001);
        assertEquals(R.drawable.ic_maps_off, drawable(tile(home, 0)));
        assertEquals("Waze", label(home, 1).getText().toString());
        assertEquals(Color.WHITE, label(home, 1).getCurrentTextColor());
        assertEquals(1f, tile(home, 1).getAlpha(), 0.001);
        assertEquals(R.drawable.ic_waze, drawable(tile(home, 1)));
        assertEquals("Notes", label(home, 6).getText().toString());
        assertEquals(R.drawable.ic_blank, drawable(tile(home, 7)));
        assertEquals("", label(home, 7).getText().toString());
        assertEquals(R.drawable.media_icon_page_enable, dot(home, R.id.dot_01));
        assertEquals(R.drawable.media_icon_page_disable, dot(home, R.id.dot_02));

        ((ViewPager2) home.findViewById(R.id.home_pager)).setCurrentItem(1, false);
        // Moving to the second page swaps the enabled and disabled dots. ViewPager2 tags its
        // fragments f plus the item id, so f1 is page 2, and it starts with a blank tile.
        idle();
        assertEquals(R.drawable.media_icon_page_disable, dot(home, R.id.dot_01));
        assertEquals(R.drawable.media_icon_page_enable, dot(home, R.id.dot_02));
        View page2 = home.getSupportFragmentManager().findFragmentByTag("f1").getView();
        assertEquals(R.drawable.ic_blank, drawable((ImageView) page2.findViewById(R.id.icon_btn_img_01)));
    }

    /**
     * Slot 1 is an installed base app and slot 6 an added one; both launch with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    @Test
    public void tappingInstalledBaseOrAddedAppLaunchesItInNewTask() {
        Device.install(WAZE, "Waze", true);
        Device.install(NOTES, "Notes", true);
        save(NOTES);
        MainActivity home = home().get();
        for (int slot : new int[]{1, 6}) {
            tile(home, slot).performClick();
            Intent launched = Device.started();
            assertEquals(slot == 1 ? WAZE : NOTES, launched.getComponent().getPackageName());
            assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void tappingMissingBaseAppOpensItsStorePage() {
        MainActivity home = home().get();
        tile(home, 0).performClick();
        Intent store = Device.started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.google.android.apps.maps"), store.getData());

        shadowOf(Device.app()).checkActivities(true); // no app store on the device
        tile(home, 0).performClick();
        assertNull(Device.started());
    }

    /** First run: location is granted through the prompt, so init_start builds the grid. */
    static MainActivity firstRun(String country) {
        // Static fields outlive an activity instance, so the country and the dialog are cleared.
        // This makes the prompt path run as if the process were new.
        MainActivity.strCountry = null; // as in a new process
        MainActivity.okDialog = null;
        Device.installHost();
        Device.locate(country);
        MainActivity home = start().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
        Device.grantLocation();
        home.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets work posted from the grant callback run before the grid is read.
        idle();
        return home;
    }

    @Test
    public void locationGrantThroughPromptBuildsGridAndDenialCloses() {
        Device.installHost();
        // Leaving and reopening the screen before the prompt is answered does not count as a
        // denial, so the activity stays.
        ActivityController<MainActivity> left = start(); // left and reopened before answering
        left.pause().stop().restart().start().resume();
        assertFalse(left.get().isFinishing());

        // With no location, the first run still builds the default grid, whose slot 0 opens a
        // store page.
        MainActivity home = firstRun(null);
        assertEquals("Maps", label(home, 0).getText().toString());
        tile(home, 0).performClick();
        assertEquals(Uri.parse("market://details?id=com.google.android.apps.maps"), Device.started().getData());

        // A denied result passed to the callback makes a new instance finish.
        MainActivity denied = start().get();
        denied.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }

    /**
     * After a CN first run, tapping a missing app shows an OKDialog and starts nothing; the
     * dialog's btn01 dismisses it.
     */
    @Test
    public void missingAppInCnOnFirstRunShowsOkDialog() {
        MainActivity home = firstRun("CN");
        tile(home, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OKDialog && dialog.isShowing());
        assertNull(Device.started());
        dialog.findViewById(R.id.btn01).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Only an sa code, in either letter case, picks the saudi list; cn, de, no location, and an
     * address without a code all give the middle east list. base_app_package is static, so each
     * home() overwrites it and it is read right after.
     */
    @Test
    public void regionPicksAppLists() {
        String[] saudi = Device.app().getResources().getStringArray(R.array.saudi_app_package);
        String[] middleEast = Device.app().getResources().getStringArray(R.array.middle_east_app_package);
        firstRun("sa");
        assertArrayEquals(saudi, MainActivity.base_app_package);
        for (String country : new String[]{"SA", "cn", "de", null}) {
            Device.locate(country);
            home();
            assertArrayEquals("SA".equals(country) ? saudi : middleEast, MainActivity.base_app_package);
        }
        // A location exists but its address carries no country code.
        Device.locate("sa");
        Device.CountryGeocoder.country = null; // an address without a country code
        home();
        assertArrayEquals(middleEast, MainActivity.base_app_package);
    }

    /**
     * Tapping slot 6 opens AppListActivity for a result. Its four-column grid shows 1 entry,
     * Notes, while WAZE, also installed, is not listed.
     */
    @Test
    public void pickingAnAppInTheListShowsItAtOnceAndSavesIt() throws InterruptedException {
        Device.install(WAZE, "Waze", true);
        Device.install(NOTES, "Notes", true);
        ActivityController<MainActivity> controller = home();
        MainActivity home = controller.get();
        tile(home, 6).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppListActivity.class.getName(), request.intent.getComponent().getClassName());

        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, request.intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.grid_lay);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, grid.getAdapter().getItemCount());
        View item = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("Notes", ((TextView) item.findViewById(R.id.itme_txt)).getText().toString());
        ImageView icon = item.findViewById(R.id.item_icon);
        // Polls at most 100 times with a 20 ms sleep each, so a load that never finishes fails the
        // assert instead of hanging the test.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) { // Glide loads off the main thread
            Thread.sleep(20);
            idle();
        }
        assertNotNull(icon.getDrawable());
        item.performClick();
        assertTrue(list.isFinishing());
        Intent data = shadowOf(list).getResultIntent();

        // The result arrives between restart and resume, the order a return from another activity
        // follows. After resume, slot 6 shows Notes and the saved list ends with its package.
        controller.pause().stop().restart();
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, data);
        controller.resume();
        assertEquals("Notes", label(home, 6).getText().toString());
        assertTrue(saved().endsWith("/" + NOTES + "/"));
    }

    /**
     * The list rebuilds its entries on restart: after two more installs it grows from 1 entry to
     * 2, so one of the new packages is not listed.
     */
    @Test
    public void appListRefiltersOnRestart() {
        Device.install(NOTES, "Notes", true);
        home();
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.grid_lay);
        assertEquals(1, grid.getAdapter().getItemCount());
        Device.install(WAZE, "Waze", true);
        Device.install("org.example.radio", "Radio", true);
        controller.pause().stop().restart().start().resume();
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /**
     * A long press on a base tile shows no dialog, while an added tile shows a ButtonDialog titled
     * with the app's label.
     */
    @Test
    public void longPressOnAddedAppOffersRemoval() {
        Device.install(NOTES, "Notes", true);
        Device.install("org.example.radio", "Radio", true);
        save(NOTES, "org.example.radio");
        MainActivity home = home().get();
        tile(home, 0).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());

        tile(home, 6).performLongClick();
        ButtonDialog dialog = (ButtonDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notes", ((TextView) dialog.findViewById(R.id.title_txt)).getText().toString());
        // btn02 only dismisses, and the app stays in slot 6.
        dialog.findViewById(R.id.btn02).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Notes", label(home, 6).getText().toString());

        tile(home, 6).performLongClick();
        // btn01 removes the app: the next added app moves into slot 6, and the removed package
        // leaves the saved list.
        dialog.findViewById(R.id.btn01).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Radio", label(home, 6).getText().toString());
        assertFalse(saved().contains(NOTES));

        // The same dialog instance is shown again with the new title.
        tile(home, 6).performLongClick();
        assertEquals("Radio", ((TextView) dialog.findViewById(R.id.title_txt)).getText().toString());
    }

    /**
     * An added app uninstalled while the activity is stopped is dropped from both the grid and the
     * saved list when it comes back.
     */
    @Test
    public void savedListSurvivesRestartAndDropsUninstalledApps() {
        Device.install(NOTES, "Notes", true);
        save(NOTES);
        ActivityController<MainActivity> controller = home();
        assertEquals("Notes", label(controller.get(), 6).getText().toString());

        controller.pause().stop();
        shadowOf(Device.app().getPackageManager()).removePackage(NOTES);
        controller.restart().start().resume();
        assertEquals("", label(controller.get(), 6).getText().toString());
        assertFalse(saved().contains(NOTES));
    }

    @Test
    public void appInstalledWhileRunningShowsAsInstalled() {
        MainActivity home = home().get();
        assertEquals(Color.GRAY, label(home, 1).getCurrentTextColor());
        Device.install(WAZE, "Waze", true);
        // A PACKAGE_ADDED broadcast refreshes a running home, so slot 1 turns white with its own
        // icon without a restart.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + WAZE)));
        idle();
        assertEquals(Color.WHITE, label(home, 1).getCurrentTextColor());
        assertEquals(R.drawable.ic_waze, drawable(tile(home, 1)));
    }

    /**
     * A saved list that does not begin with the base list is replaced by the base list alone, the
     * same value save() writes with no added apps, even though NOTES is installed.
     */
    @Test
    public void initResetsSavedListWhoseStartIsNotTheBaseList() {
        Device.install(NOTES, "Notes", true);
        prefs("com.other.maps/" + NOTES + "/");
        home();
        assertEquals(Arrays.asList(MainActivity.base_app_package), MainActivity.app_list);
        String reset = saved();
        save();
        assertEquals(saved(), reset);
    }

    /**
     * Base slots stay whatever their install state; for example, maps is installed without a
     * launcher activity and still holds slot 0, shown gray. Of the three added entries, a
     * non-launchable one, an uninstalled one, and NOTES, only NOTES is kept. That gives the base
     * length plus one entries and leaves slot 7 empty.
     */
    @Test
    public void existsKeepsEveryBaseSlotAndOnlyLaunchableAddedApps() {
        Device.install("com.google.android.apps.maps", "Maps", false);
        Device.install(WAZE, "Waze", true);
        Device.install(NOTES, "Notes", true);
        Device.install("org.example.service", "Service", false);
        save("org.example.service", "org.example.gone", NOTES);
        MainActivity home = home().get();
        assertEquals(MainActivity.base_app_package.length + 1, MainActivity.app_list.size());
        assertEquals(Color.GRAY, label(home, 0).getCurrentTextColor());
        assertEquals(Color.WHITE, label(home, 1).getCurrentTextColor());
        assertEquals("Notes", label(home, 6).getText().toString());
        assertEquals("", label(home, 7).getText().toString());
    }
}
