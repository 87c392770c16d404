package com.calnetec.markets.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calnetec.markets.R;

/**
 * A question with a cancel and an OK button, whose listeners the caller sets.
 */
public class MsgDialog extends Dialog {

    private final TextView mTitle;
    private final View mNegative;
    private final View mPositive;

    /** type: the callers' dialog kind (0 leave download, 1 clear or log out); both look alike. */
    public MsgDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_dialog);
        mTitle = (TextView) findViewById(R.id.dialog_title);
        mNegative = findViewById(R.id.dialog_cancel);
        mPositive = findViewById(R.id.dialog_ok);
    }

    public void setTitleTV(String title) {
        mTitle.setText(title);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        mNegative.setOnClickListener(listener);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        mPositive.setOnClickListener(listener);
    }
}
