/*
 * Shows a status message and a download button for one fixed package, and checks on every resume
 * whether that package is installed. When it is installed, the button is hidden and the disconnect
 * message shown. When it is not, the button appears, and tapping it opens the package's store
 * listing.
 */
package com.qualelin.weblink.launcher.page;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualelin.weblink.launcher.R;

public class FragmentHome extends Fragment {

    Button btn01;
    TextView textView;

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        btn01 = (Button) rootView.findViewById(R.id.btn01);
        textView = (TextView) rootView.findViewById(R.id.textView);

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                // Installation is checked again at tap time; getPackageInfo throws for a missing
                // package, which leaves install_flg at 0.
                if (id == R.id.btn01) {
                    int install_flg = 0;
                    try {
                        PackageManager pm = getActivity().getPackageManager();
                        PackageInfo pi = pm.getPackageInfo("com.abaltatech.wlhostapp", 0);
                        if (pi != null) install_flg = 1;
                    } catch (Exception e) {
                    }

                    // When the app is already installed, or no app store is there, the click does
                    // nothing.
                    if (install_flg == 0) {
                        String URL = "market://details?id=com.abaltatech.wlhostapp";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }
            }
        };

        btn01.setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same check as the click handler: an exception from getPackageInfo means the package is
        // not installed.
        boolean is_installed = false;
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.abaltatech.wlhostapp", 0);
            if (pi != null) is_installed = true;
        } catch (Exception e) {
        }

        if (is_installed) {
            // INVISIBLE hides the button but keeps its space in the layout.
            btn01.setVisibility(View.INVISIBLE);
            textView.setText(getResources().getText(R.string.disconnect_maessage));
        } else {
            btn01.setVisibility(View.VISIBLE);
            textView.setText(getResources().getText(R.string.weblink_download_maessage));
        }
    }
}
