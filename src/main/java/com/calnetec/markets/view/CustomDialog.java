/*
 * Builds a title-less dialog from the msg_dialog layout, with its title set to the update_found
 * string and its OK and cancel views wired to the Builder's listeners. Each button first dismisses
 * the dialog, then calls its listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, so a
 * single DialogInterface.OnClickListener can tell the two apart by which. create only builds the
 * dialog; the caller shows it.
 */
package com.calnetec.markets.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calnetec.markets.R;

/**
 * The update dialog: "a new version is available", download or cancel.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context mContext;
        private DialogInterface.OnClickListener mOkListener;
        private DialogInterface.OnClickListener mCancelListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Sets both listeners, the first for OK and the second for cancel; either may be null.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
            mOkListener = okListener;
            mCancelListener = cancelListener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(mContext);
            // Must come before setContentView, since window features cannot be requested once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.msg_dialog);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.update_found);
            bind(dialog, R.id.dialog_ok, mOkListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, R.id.dialog_cancel, mCancelListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(final CustomDialog dialog, int id, final DialogInterface.OnClickListener listener, final int which) {
            dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the listener runs with the dialog already closing; a
                    // null listener just closes it.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
