package com.qualelin.weblink.launcher.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qualelin.weblink.launcher.R;

/**
 * One-button popup, the sibling of ButtonDialog: it shows a message and btn01 closes it.
 */
public class OKDialog extends CustomDialog implements View.OnClickListener {

    Button btn01;
    TextView title_txt;

    public OKDialog(Context con) {
        super(con);
        mDialogType = CustomDialog.DIALOG_TYPE_ONE_BUTTON;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_farg_layout_ok);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btn01 = (Button) findViewById(R.id.btn01);
        title_txt = (TextView) findViewById(R.id.title_txt);
        btn01.setOnClickListener(this);
    }

    /**
     * Shows msg in the title. itemId is taken for the same call form as ButtonDialog.show.
     */
    public void show(String msg, int itemId) {
        title_txt.setText(msg);
        this.show();
    }

    @Override
    public void onClick(View view) {
        this.dismiss();
    }
}
