/*
 * A launcher home screen that shows app tiles in a ViewPager of one or two pages with eight tiles
 * each. onCreate loads the built-in package names, labels and icon resource ids from resource
 * arrays. init then reads the saved slash-separated package list from SharedPreferences, which
 * defaults to the built-ins, filters it through exists and writes it back. The static fields are
 * read directly by the tile fragments. A tap launches an installed app, opens a market page for a
 * missing built-in, or starts AppListActivity on an empty slot, and onActivityResult appends the
 * picked package. A long press on an added app opens ButtonDialog, whose callback removes it; both
 * changes call pager_noti to redraw and save_applist to persist.
 */
package com.qualelin.weblink.launcher.page;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualelin.weblink.launcher.R;
import com.qualelin.weblink.launcher.dialog.ButtonDialog;
import com.qualelin.weblink.launcher.listener.IPopUpButtonEventListener;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity2 extends FragmentActivity {

    DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
    ViewPager viewPager;

    /**
     * Parallel arrays from resources: position i of base_app_package, base_app_list and
     * base_app_icon describes the same built-in app, and that position is also its tile index.
     */
    public static String[] base_app_package, base_app_list;
    public static ArrayList<Integer> base_app_icon;
    /**
     * The ordered tile list. Index 0–7 are page one and 8–15 page two, and the same index is
     * stored as each tile's tag.
     */
    public static ArrayList<String> app_list;
    /**
     * Has entries only for built-in positions, so ex_app.size() > i marks tile i as a built-in
     * slot.
     */
    static ArrayList<Boolean> ex_app;

    /**
     * Request code that onActivityResult matches to pick up the package chosen in AppListActivity.
     */
    public static int REQUEST_PACKAGE = 1;

    /**
     * Lets the static fragment class reach PackageManager and ButtonDialog; it is reassigned on
     * every onCreate.
     */
    static Context con;
    static ButtonDialog btnDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        con = this;

        String strCountry = "";
        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        strCountry = systemLocale.getDisplayCountry();
        // Overwrites the display name with the ISO country code, so the comparison below is
        // against the two-letter code in lower case.
        strCountry = systemLocale.getCountry();
        String strLanguage = systemLocale.getLanguage();

        System.out.println("JJJ strCountry: " + strCountry );

        base_app_icon = new ArrayList<>();
        if (strCountry.toLowerCase().equals("kr")) {
            base_app_package = getResources().getStringArray(R.array.middle_east_app_package);
            base_app_list = getResources().getStringArray(R.array.middle_east_app_name);
            // getResourceId returns -1 for an entry that is not a resource reference, and the
            // TypedArray must be recycled once it has been read.
            TypedArray apps = getResources().obtainTypedArray(R.array.middle_east_app_icon);
            for (int i = 0; i < apps.length(); i++) {
                base_app_icon.add(apps.getResourceId(i, -1));
            }
            apps.recycle();
        }
        else {
            base_app_package = getResources().getStringArray(R.array.middle_east_app_package);
            base_app_list = getResources().getStringArray(R.array.middle_east_app_name);
            TypedArray apps = getResources().obtainTypedArray(R.array.middle_east_app_icon);
            for (int i = 0; i < apps.length(); i++) {
                base_app_icon.add(apps.getResourceId(i, -1));
            }
            apps.recycle();
        }

        // Must run after the base arrays are loaded, because the default list and the built-in
        // count in exists both come from base_app_package.
        init();

        // The callback gets the tile index that was passed to show; removing it shifts every later
        // tile down by one index before the redraw and save.
        btnDialog = new ButtonDialog(con);
        btnDialog.setButtonListener(new IPopUpButtonEventListener() {
            @Override
            public void buttonEvent(int result) {
                app_list.remove(result);
                pager_noti();
                save_applist();
            }
        });

        // Created after init so that getCount already sees the filtered app_list.
        mDemoCollectionPagerAdapter =
                new DemoCollectionPagerAdapter(
                        getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.home_pager);
        viewPager.setAdapter(mDemoCollectionPagerAdapter);
    }

    public void init() {
        // Same preferences file and "applist" key that save_applist writes.
        SharedPreferences storage = getSharedPreferences("qualelin_launcher", Context.MODE_PRIVATE);
        String default_list = "";
        // Builds the fallback used on first run, e.g. built-ins a and b give "a/b/".
        for (String app : base_app_package) {
            default_list = default_list + app + "/";
        }
        String appList = storage.getString("applist", default_list);
        // split drops the trailing empty string, so "a/b/" yields two entries.
        String[] apps = appList.split("/");
        // Saving right after filtering removes added apps that are no longer installed from
        // storage.
        exists(apps);
        save_applist();
    }

    /**
     * Rebuilds app_list and ex_app. The first base_app_package.length slots are always kept, and
     * ex_app records whether each is installed with a launcher activity, so both lists share
     * indices there. Later slots are kept only if so installed and get no ex_app entry. E.g. 5
     * built-in plus 2 added apps, one added app uninstalled: app_list has 6 entries, ex_app has 5.
     */
    public void exists(String[] packages) {
        app_list = new ArrayList<>();
        ex_app = new ArrayList<>();
        for (int i = 0; i < packages.length; i++) {
            try {
                // Throws when the package is not installed; the catch below then treats it like a
                // missing app.
                ApplicationInfo app = this.getPackageManager().getApplicationInfo(packages[i], 0);
                // An app counts as present only if it also has a launcher activity.
                if(app == null || this.getPackageManager().getLaunchIntentForPackage(packages[i]) == null) {
                    System.out.println("JJJ result -- : " + null);
                    // The position in the saved list decides whether a slot is built-in, so
                    // built-ins must stay first in storage.
                    if (i < base_app_package.length) {
                        app_list.add(packages[i]);
                        ex_app.add(false);
                    }
                } else {
                    app_list.add(packages[i]);
                    if (i < base_app_package.length) {
                        ex_app.add(true);
                    }
                    System.out.println("JJJ result -- : " + app.loadLabel(this.getPackageManager()));
                }
            } catch (Exception e) {
                System.out.println("JJJ result Exception : " + e);
                if (i < base_app_package.length) {
                    app_list.add(packages[i]);
                    ex_app.add(false);
                }
            }
        }
    }

    public void save_applist() {
        SharedPreferences storage = getSharedPreferences("qualelin_launcher", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        // Each package gets a trailing slash, matching the split in init.
        String list = "";
        for (String s : app_list) {
            list = list + s + "/";
        }
        editor.putString("applist", list);
        // commit writes synchronously before returning.
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PACKAGE) {
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen package name in the "package_txt" extra.
                String result = data.getStringExtra("package_txt");
                Toast.makeText(this, "Result: " + result, Toast.LENGTH_SHORT).show();
                // Appended after the built-ins, so it gets no ex_app entry and is drawn from
                // PackageManager data.
                app_list.add(result);
                pager_noti();
                save_applist();
            }
        }
    }

    public void pager_noti() {
        // While the flag is set, getItemPosition returns POSITION_NONE, so notifyDataSetChanged
        // destroys and recreates every page and onViewCreated redraws from the current lists.
        // Clearing it afterwards lets normal swiping keep existing fragments.
        mDemoCollectionPagerAdapter.setIsUpdating(true);
        viewPager.getAdapter().notifyDataSetChanged();
        mDemoCollectionPagerAdapter.setIsUpdating(false);
    }

    // Since this is an object collection, use a FragmentStatePagerAdapter,
// and NOT a FragmentPagerAdapter.
    class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {

        private boolean mIsUpdating = false;

        public DemoCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new DemoObjectFragment();
            Bundle args = new Bundle();
            // Our object is just an integer :-P
            args.putInt(DemoObjectFragment.ARG_OBJECT, i + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // With 8 or more entries page one is full, so a second page is added to hold the next
            // tiles and the empty slot that opens the picker. Example: exactly 8 apps fill page
            // one, and page two shows index 8 as an empty slot. Entries at index 16 or above get
            // no tile.
            if (app_list.size() < 8) {
                return 1;
            } else {
                return 2;
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position + 1);
        }

        public void setIsUpdating(boolean isUpdating) {
            mIsUpdating = isUpdating;
        }

        @Override
        public int getItemPosition(Object object) {
            if (mIsUpdating) // here mIsUpdating is a boolean variable indicating if we are still updating
            {
                return POSITION_NONE; // or PagerAdapter.POSITION_NONE, which is -2
            } else {
                return super.getItemPosition(object);
            }
        }
    }

    // Instances of this class are fragments representing a single
// object in our collection.
    public static class DemoObjectFragment extends Fragment {
        public static final String ARG_OBJECT = "object";

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // The last two arguments ensure LayoutParams are inflated
            // properly.
            View rootView = inflater.inflate(
                    R.layout.grid_main, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            Bundle args = getArguments();
            System.out.println("JJJ args : " + args.getInt(ARG_OBJECT));
            // The eight tile views of this page, in slot order 0–7.
            ImageView[] btn = {
                    view.findViewById(R.id.icon_btn_img_01),
                    view.findViewById(R.id.icon_btn_img_02),
                    view.findViewById(R.id.icon_btn_img_03),
                    view.findViewById(R.id.icon_btn_img_04),
                    view.findViewById(R.id.icon_btn_img_05),
                    view.findViewById(R.id.icon_btn_img_06),
                    view.findViewById(R.id.icon_btn_img_07),
                    view.findViewById(R.id.icon_btn_img_08)
            };
            TextView[] txt = {
                    view.findViewById(R.id.icon_btn_txt_01),
                    view.findViewById(R.id.icon_btn_txt_02),
                    view.findViewById(R.id.icon_btn_txt_03),
                    view.findViewById(R.id.icon_btn_txt_04),
                    view.findViewById(R.id.icon_btn_txt_05),
                    view.findViewById(R.id.icon_btn_txt_06),
                    view.findViewById(R.id.icon_btn_txt_07),
                    view.findViewById(R.id.icon_btn_txt_08)
            };

            // Page 1 covers indices 0–7 and page 2 covers 8–15.
            int page = args.getInt(ARG_OBJECT);
            if (page == 1) {
                System.out.println("JJJ app_list.size()  : " + app_list.size());
                for (int i=(8*(page-1)); i<(8*page); i++) {
                    if (i < app_list.size()) {
                        // Built-in slot: an installed app gets its bundled icon, a missing one is
                        // greyed, and both keep the bundled label.
                        if (ex_app.size() > i) {
                            if (ex_app.get(i)) {
                                btn[i].setBackgroundResource(base_app_icon.get(i));
                                txt[i].setText(base_app_list[i]);
                            }
                            else {
                                btn[i].setBackgroundColor(Color.GRAY);
                                txt[i].setText(base_app_list[i]);
                            }
                        } else {
                            // Added apps take their icon and label from PackageManager, and a
                            // lookup failure greys the tile.
                            try {
                                ApplicationInfo ico = con.getPackageManager().getApplicationInfo(app_list.get(i), 0);
                                btn[i].setBackground(ico.loadIcon(con.getPackageManager()));
                                txt[i].setText(ico.loadLabel(con.getPackageManager()));
                            } catch (Exception e) {
                                btn[i].setBackgroundColor(Color.GRAY);
                                txt[i].setText("");
                            }
                        }
                    } else {
                        // Empty slot: grey with no label; tapping it opens the picker.
                        btn[i].setBackgroundColor(Color.GRAY);
                        txt[i].setText("");
                    }
                    // The tag holds the list index, so the listeners read the current lists at
                    // click time.
                    btn[i].setTag(i);

                    btn[i].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            int num = (int) v.getTag();
                            System.out.println("JJJ result OnClickListener : " + num);
                            // Routing: a built-in slot launches the app or opens its store page,
                            // an added app is launched, and any index past the list end starts the
                            // picker.
                            if (num < ex_app.size()) {
                                if (ex_app.get(num)) {
                                    PackageManager pm = con.getPackageManager();
                                    Intent launchIntent = pm.getLaunchIntentForPackage(app_list.get(num));
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(launchIntent);
                                } else {
                                    // Opens the app's store listing; if no activity handles market
                                    // URIs the tap does nothing.
                                    String url = "market://details?id=" + app_list.get(num);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                }
                            } else {
                                if (app_list.size() > num) {
                                    PackageManager pm = con.getPackageManager();
                                    Intent launchIntent = pm.getLaunchIntentForPackage(app_list.get(num));
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(launchIntent);
                                }
                                else {
                                    Intent intent = new Intent(con, AppListActivity.class);
                                    // Started through the host activity so the result reaches
                                    // MainActivity2.onActivityResult with REQUEST_PACKAGE.
                                    getActivity().startActivityForResult(intent, REQUEST_PACKAGE);
                                }
                            }

                        }
                    });
                    btn[i].setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int num = (int) v.getTag();
                            System.out.println("JJJ result setOnLongClickListener : " + num);
                            // Only tiles of added apps offer removal: built-in slots are matched to
                            // the bundled arrays by position. Returning true consumes the press so
                            // no click follows.
                            if (base_app_list.length <= num && app_list.size() > num) {
                                btnDialog.show("", num);
                            }
                            return true;
                        }
                    });

                }
            }
            else if (page == 2) {
                // i runs from 8 to 15; i%8 picks the view slot while the tag keeps the list index.
                for (int i=(8*(page-1)); i<(8*page); i++) {
                    if (i < app_list.size()) {
                        if (ex_app.size() > i) {
                            if (ex_app.get(i)) {
                                // Reached only when there are more than eight built-in apps, since
                                // ex_app covers built-in positions alone.
                                btn[i%8].setBackgroundResource(base_app_icon.get(i));
                                txt[i%8].setText(base_app_list[i]);
                            }
                            else {
                                btn[i%8].setBackgroundColor(Color.GRAY);
                                txt[i%8].setText(base_app_list[i]);
                            }
                        }
                        else {
                            try {
                                ApplicationInfo ico = con.getPackageManager().getApplicationInfo(app_list.get(i), 0);
                                btn[i%8].setBackground(ico.loadIcon(con.getPackageManager()));
                                txt[i%8].setText(ico.loadLabel(con.getPackageManager()));
                            } catch (Exception e) {
                                btn[i%8].setBackgroundColor(Color.GRAY);
                                txt[i%8].setText("");
                            }
                        }
                    }
                    else {
                        btn[i%8].setBackgroundColor(Color.GRAY);
                        txt[i%8].setText("");
                    }
                    btn[i%8].setTag(i);

                    // Same routing as on page one, keyed by the list index stored in the tag.
                    btn[i%8].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            int num = (int) v.getTag();
                            System.out.println("JJJ result OnClickListener : " + num);
                            if (num < ex_app.size()) {
                                if (ex_app.get(num)) {
                                    PackageManager pm = con.getPackageManager();
                                    Intent launchIntent = pm.getLaunchIntentForPackage(app_list.get(num));
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(launchIntent);
                                } else {
                                    String url = "market://details?id=" + app_list.get(num);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                }
                            } else {
                                if (app_list.size() > num) {
                                    PackageManager pm = con.getPackageManager();
                                    Intent launchIntent = pm.getLaunchIntentForPackage(app_list.get(num));
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(launchIntent);
                                }
                                else {
                                    Intent intent = new Intent(con, AppListActivity.class);
                                    getActivity().startActivityForResult(intent, REQUEST_PACKAGE);
                                }
                            }

                        }
                    });
                    btn[i%8].setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int num = (int) v.getTag();
                            System.out.println("JJJ result setOnLongClickListener : " + num);
                            // Same rule as on page one: only added apps that exist at that index
                            // open the removal dialog.
                            if (base_app_list.length <= num && app_list.size() > num) {
                                btnDialog.show("", num);
                            }
                            return true;
                        }
                    });
                }
            }


        }
    }


}
