/*
 * Switches its own layout height between WRAP_CONTENT when expanded and a fixed retracted height
 * given in dp, converted through DensityUtil. initExpand sets the state directly and toggleExpand
 * flips it; both apply the new height at once.
 */
package com.calnetec.markets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnetec.markets.utils.DensityUtil;

/**
 * A layout that is either at its full height or retracted to a fixed height (in dp).
 */
public class ExpandLayout extends LinearLayout {

    private int mRetractHeight;
    private boolean isExpand = true;

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRetractHeight(int dp) {
        // Converted to pixels when set. The height is 0 until this is called, so retracting
        // earlier shrinks the layout to nothing.
        mRetractHeight = DensityUtil.dip2px(getContext(), dp);
    }

    public void initExpand(boolean expand) {
        isExpand = expand;
        applyHeight();
    }

    public void toggleExpand() {
        isExpand = !isExpand;
        applyHeight();
    }

    private void applyHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view not yet attached may have no params, so a fresh set is made and the height can
        // still be applied.
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        params.height = isExpand ? LayoutParams.WRAP_CONTENT : mRetractHeight;
        // setLayoutParams requests a new layout pass, so the change shows at once.
        setLayoutParams(params);
    }
}
