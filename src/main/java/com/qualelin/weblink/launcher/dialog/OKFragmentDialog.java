/*
 * Fragment-based dialog with one button that closes it. getInstance returns a new instance on each
 * call. Each time the dialog resumes, its width is set from a dimension resource and its height
 * wraps the content.
 */
package com.qualelin.weblink.launcher.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.qualelin.weblink.launcher.R;

public class OKFragmentDialog extends DialogFragment {
    public static OKFragmentDialog getInstance() {
        return new OKFragmentDialog();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_farg_layout_ok, container, false);
        view.findViewById(R.id.btn01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the fixed width is applied again each time the dialog
        // returns to the foreground.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_fragment_width);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
    }
}
