/*
 * A DialogFragment set up by chained setters and shown with show(), which uses the FragmentManager
 * given to create and the stored tag. When its view is created, it inflates the chosen layout and
 * hands it to the ViewListener to fill in. On start it stretches the window to full width, pins it
 * to the bottom and dims what lies behind. The setters only store values, which are read when the
 * view is created and started.
 */
package com.calnetec.markets.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A bottom sheet: show() inflates the layout given to setLayoutRes and hands it to bindView.
 */
public class BottomDialog extends DialogFragment {

    /**
     * Receives the inflated root, so the caller can find child views and attach listeners.
     */
    public interface ViewListener {
        void bindView(View v);
    }

    private FragmentManager mFragmentManager;
    private ViewListener mViewListener;
    private int mLayoutRes;
    /**
     * 0 leaves the screen behind undimmed, 1 makes it fully dark.
     */
    private float mDimAmount = 0.2f;
    private String mTag = "BottomDialog";
    private boolean mCancelOutside = true;

    /**
     * Stores the manager that show() later passes to DialogFragment.show.
     */
    public static BottomDialog create(FragmentManager manager) {
        BottomDialog dialog = new BottomDialog();
        dialog.mFragmentManager = manager;
        return dialog;
    }

    public BottomDialog setViewListener(ViewListener listener) {
        mViewListener = listener;
        return this;
    }

    public BottomDialog setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public BottomDialog setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public BottomDialog setTag(String tag) {
        mTag = tag;
        return this;
    }

    public BottomDialog setCancelOutside(boolean cancelOutside) {
        mCancelOutside = cancelOutside;
        return this;
    }

    public BottomDialog show() {
        // DialogFragment's own show commits a transaction that adds this fragment under mTag.
        show(mFragmentManager, mTag);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the title here comes before the dialog's content is set, which
        // requestWindowFeature requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(mCancelOutside);
        // attachToRoot is false because DialogFragment attaches the returned view itself.
        // mLayoutRes must have been set, since inflating resource 0 fails.
        View view = inflater.inflate(mLayoutRes, container, false);
        if (mViewListener != null) {
            mViewListener.bindView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog's window exists and its content is in place.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = mDimAmount;
            // The dim amount takes effect only with FLAG_DIM_BEHIND set.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }
}
