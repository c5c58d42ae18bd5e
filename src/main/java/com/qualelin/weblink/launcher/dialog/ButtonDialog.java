/*
 * Shows a borderless dialog on a transparent background with a message and two buttons, and
 * remembers an item id passed to show(String, int). The first button reports that id to the
 * listener set through setButtonListener. A click on either button then closes the dialog, so the
 * listener has to be set before the first button can be pressed.
 */
package com.qualelin.weblink.launcher.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qualelin.weblink.launcher.R;
import com.qualelin.weblink.launcher.listener.IPopUpButtonEventListener;

public class ButtonDialog extends CustomDialog implements View.OnClickListener{

    Button btn01;
    Button btn02;
    TextView title_txt;
    /**
     * This is the id handed back to the listener. It stays 0 until show(String, int) sets it and
     * keeps its last value across later shows.
     */
    int itemId = 0;
    IPopUpButtonEventListener mIPopUpButtonEventListener;
    private Context con;

    public ButtonDialog(Context con) {
        super(con);
        this.con = con;
        mDialogType = CustomDialog.DIALOG_TYPE_EDIT;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_layout_button);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btn01 = (Button) findViewById(R.id.btn01);
        btn02 = (Button) findViewById(R.id.btn02);
        title_txt = (TextView) findViewById(R.id.title_txt);
        btn01.setOnClickListener(this);
        btn02.setOnClickListener(this);
    }

    /**
     * The message and id are stored before show() so that the listener later receives the id that
     * belongs to this message.
     */
    public void show(String msg,int itemId){
        title_txt.setText(msg);
        this.itemId = itemId;
        this.show();
    }

    public void setButtonListener(IPopUpButtonEventListener mIPopUpButtonEventListener){
        this.mIPopUpButtonEventListener = mIPopUpButtonEventListener;
    }

    @Override
    public void onClick(View view) {

        // Every click falls through to the dismiss after the switch, so the dialog closes
        // whichever button was pressed.
        switch (view.getId()){
            case R.id.btn01 : mIPopUpButtonEventListener.buttonEvent(itemId); break;
            case R.id.btn02 :
                this.dismiss();
                break;
        }
        this.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
