/*
 * Supplies the help tab's page by inflating one layout, with no state or listeners of its own;
 * AppMainActivity places it in its frame when the third tab button is clicked.
 */
package com.qualelin.weblink.launcher.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualelin.weblink.launcher.R;

/**
 * Help page of AppMainActivity's third tab.
 */
public class FragmentHelp extends Fragment {

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
