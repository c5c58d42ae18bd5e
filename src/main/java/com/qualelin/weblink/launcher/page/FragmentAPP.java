/*
 * Shows a grid of up to eight app shortcuts and launches, or offers, each app when its icon is
 * tapped. The package names, labels and two icon sets come from resource arrays chosen by a
 * country code. setCountry must be called before the view is created, since onCreateView reads
 * strCountry to choose the saudi, china or middle_east arrays. onCreateView binds the eight icon
 * and label views, loads the arrays into the base_app fields, then calls init_icon, which onResume
 * calls again so each slot's look follows what is installed at that moment. One shared click
 * listener maps the tapped view to a slot index and starts the installed app, or else shows a
 * dialog for "cn" or opens the store page for any other country.
 */
package com.qualelin.weblink.launcher.page;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualelin.weblink.launcher.R;
import com.qualelin.weblink.launcher.dialog.OKFragmentDialog;

import java.util.ArrayList;

public class FragmentAPP extends Fragment {
    /**
     * Slot views by position: index i here pairs with index i in txtlist and in every base_app
     * array, so all of them must stay in the same order.
     */
    ImageView[] iconlist;
    TextView[] txtlist;
    OKFragmentDialog okDialog;
    String strCountry;
    /**
     * Drawable ids for each slot's normal and greyed icon, in resource-array order; an entry that
     * is not a resource reference becomes -1.
     */
    public ArrayList<Integer> base_app_icon, base_app_icon_dis;
    public String[] base_app_package, base_app_list;

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app, container, false);

        // Eight slots, matching the eight icon_btn ids bound below; init_icon's loop and the click
        // switch assume the same count.
        iconlist = new ImageView[8];
        txtlist = new TextView[8];

        iconlist[0] = (ImageView) rootView.findViewById(R.id.icon_btn_img_01);
        iconlist[1] = (ImageView) rootView.findViewById(R.id.icon_btn_img_02);
        iconlist[2] = (ImageView) rootView.findViewById(R.id.icon_btn_img_03);
        iconlist[3] = (ImageView) rootView.findViewById(R.id.icon_btn_img_04);
        iconlist[4] = (ImageView) rootView.findViewById(R.id.icon_btn_img_05);
        iconlist[5] = (ImageView) rootView.findViewById(R.id.icon_btn_img_06);
        iconlist[6] = (ImageView) rootView.findViewById(R.id.icon_btn_img_07);
        iconlist[7] = (ImageView) rootView.findViewById(R.id.icon_btn_img_08);

        txtlist[0] = (TextView) rootView.findViewById(R.id.icon_btn_txt_01);
        txtlist[1] = (TextView) rootView.findViewById(R.id.icon_btn_txt_02);
        txtlist[2] = (TextView) rootView.findViewById(R.id.icon_btn_txt_03);
        txtlist[3] = (TextView) rootView.findViewById(R.id.icon_btn_txt_04);
        txtlist[4] = (TextView) rootView.findViewById(R.id.icon_btn_txt_05);
        txtlist[5] = (TextView) rootView.findViewById(R.id.icon_btn_txt_06);
        txtlist[6] = (TextView) rootView.findViewById(R.id.icon_btn_txt_07);
        txtlist[7] = (TextView) rootView.findViewById(R.id.icon_btn_txt_08);

        okDialog = OKFragmentDialog.getInstance();

        base_app_icon = new ArrayList<Integer>();
        base_app_icon_dis = new ArrayList<Integer>();

        // The match ignores case, so "SA" and "sa" both pick the saudi arrays; any code other than
        // sa or cn falls through to the middle_east arrays.
        if ("sa".equals(strCountry.toLowerCase())) {
            base_app_package = getResources().getStringArray(R.array.saudi_app_package);
            base_app_list = getResources().getStringArray(R.array.saudi_app_name);

            // The ids are copied into a list before recycle, because a TypedArray must not be read
            // after it is recycled.
            TypedArray ar = getResources().obtainTypedArray(R.array.saudi_app_icon);
            for (int i = 0; i < ar.length(); i++) {
                int id = ar.getResourceId(i, -1);
                base_app_icon.add(id);
            }
            ar.recycle();

            TypedArray ar2 = getResources().obtainTypedArray(R.array.saudi_app_icon_off);
            for (int i = 0; i < ar2.length(); i++) {
                int id = ar2.getResourceId(i, -1);
                base_app_icon_dis.add(id);
            }
            ar2.recycle();
        } else {
            if ("cn".equals(strCountry.toLowerCase())) {
                base_app_package = getResources().getStringArray(R.array.china_app_package);
                base_app_list = getResources().getStringArray(R.array.china_app_name);

                TypedArray ar = getResources().obtainTypedArray(R.array.china_app_icon);
                for (int i = 0; i < ar.length(); i++) {
                    int id = ar.getResourceId(i, -1);
                    base_app_icon.add(id);
                }
                ar.recycle();

                TypedArray ar2 = getResources().obtainTypedArray(R.array.china_app_icon_off);
                for (int i = 0; i < ar2.length(); i++) {
                    int id = ar2.getResourceId(i, -1);
                    base_app_icon_dis.add(id);
                }
                ar2.recycle();
            } else {
                base_app_package = getResources().getStringArray(R.array.middle_east_app_package);
                base_app_list = getResources().getStringArray(R.array.middle_east_app_name);

                TypedArray ar = getResources().obtainTypedArray(R.array.middle_east_app_icon);
                for (int i = 0; i < ar.length(); i++) {
                    int id = ar.getResourceId(i, -1);
                    base_app_icon.add(id);
                }
                ar.recycle();

                TypedArray ar2 = getResources().obtainTypedArray(R.array.middle_east_app_icon_off);
                for (int i = 0; i < ar2.length(); i++) {
                    int id = ar2.getResourceId(i, -1);
                    base_app_icon_dis.add(id);
                }
                ar2.recycle();
            }
        }

        // Needs the arrays above already filled, since it reads them by slot index.
        init_icon();

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int install_flg = 0;
                int id = v.getId();
                // Stays 0 for icon_btn_img_01, which has no case of its own; a tap on
                // icon_btn_img_03, for example, sets idx to 2 and uses base_app_package[2].
                int idx = 0;

                switch (id) {
                    case R.id.icon_btn_img_02:
                        idx = 1;
                        break;
                    case R.id.icon_btn_img_03:
                        idx = 2;
                        break;
                    case R.id.icon_btn_img_04:
                        idx = 3;
                        break;
                    case R.id.icon_btn_img_05:
                        idx = 4;
                        break;
                    case R.id.icon_btn_img_06:
                        idx = 5;
                        break;
                    case R.id.icon_btn_img_07:
                        idx = 6;
                        break;
                    case R.id.icon_btn_img_08:
                        idx = 7;
                        break;
                }
                // getPackageInfo throws when the package is absent, so the catch leaves
                // install_flg at 0. A package without a launcher activity leaves it at 0 too.
                try {
                    PackageInfo pi = getActivity().getPackageManager().getPackageInfo(base_app_package[idx], 0);

                    if (pi != null && getActivity().getPackageManager().getLaunchIntentForPackage(base_app_package[idx]) != null) {
                        install_flg = 1;
                    }

                } catch (Exception e) {
                }

                if (install_flg != 0) {
                    Intent startApp = getActivity().getPackageManager().getLaunchIntentForPackage(base_app_package[idx]);
                    // FLAG_ACTIVITY_NEW_TASK starts the app in its own task instead of this
                    // activity's task.
                    startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(startApp);
                } else {
                    // For cn no store page is tried; the dialog is shown instead.
                    if ("cn".equals(strCountry.toLowerCase())) {
                        okDialog.show(getActivity().getSupportFragmentManager(), "tag");
                    } else {
                        // If no activity handles the market: URI, the exception is swallowed and
                        // the tap does nothing.
                        String URL = "market://details?id=" + base_app_package[idx];
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }
            }
        };

        // All eight icons get the same listener, including slots that init_icon hides.
        for (ImageView iv : iconlist) {
            iv.setOnClickListener(clickListener);
        }

        return rootView;
    }

    /**
     * Must run before onCreateView, which calls toLowerCase on the stored code.
     */
    public void setCountry(String country) {
        strCountry = country;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws every slot each time the page returns, so an app installed or removed in the
        // meantime shows its new state.
        init_icon();
    }

    /**
     * With five packages, slots 0 to 4 are shown and 5 to 7 made invisible; packages past the
     * eighth are never shown. Here "installed" means only that the package manager knows the
     * package, while a tap also needs a launch intent, so an installed app with no launcher
     * activity looks enabled but its tap goes to the store or the dialog.
     */
    public void init_icon() {
        for (int i = 0; i < 8; i++) {
            if (i < base_app_package.length) {
                iconlist[i].setVisibility(View.VISIBLE);
                txtlist[i].setVisibility(View.VISIBLE);

                try {
                    PackageInfo pi = getActivity().getPackageManager().getPackageInfo(base_app_package[i], 0);

                    if (pi != null) {
                        iconlist[i].setImageResource(base_app_icon.get(i));
                        txtlist[i].setText(base_app_list[i]);
                        txtlist[i].setTextColor(Color.WHITE);
                        iconlist[i].setAlpha(1f);
                    } else {
                        iconlist[i].setImageResource(base_app_icon_dis.get(i));
                        txtlist[i].setText(base_app_list[i]);
                        txtlist[i].setTextColor(Color.GRAY);
                        iconlist[i].setAlpha(0.4f);
                    }

                } catch (Exception e) {
                    iconlist[i].setImageResource(base_app_icon_dis.get(i));
                    txtlist[i].setText(base_app_list[i]);
                    txtlist[i].setTextColor(Color.GRAY);
                    iconlist[i].setAlpha(0.4f);
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
                iconlist[i].setVisibility(View.INVISIBLE);
                txtlist[i].setVisibility(View.INVISIBLE);
            }
        }
    }


}
