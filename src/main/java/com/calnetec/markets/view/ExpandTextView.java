/*
 * A vertical pair of text views: the content, ellipsized at the end, with a blue more/less label
 * under it. isExpand decides which state refresh draws, and tapping the label flips it. Every
 * setter that changes the text, a hint or the line count calls refresh, so the display follows.
 * setMoreBtnHide fixes the view in its expanded state.
 */
package com.calnetec.markets.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnetec.markets.R;

/**
 * A text folded to its minimum lines, with a more/less control under it. Folded it shows the
 * expand hint (the content when none is set), unfolded the fold hint (likewise).
 */
public class ExpandTextView extends LinearLayout {

    private final TextView mContentView;
    private final TextView mMoreView;
    /**
     * Starts empty, so the refresh in the constructor has text to show.
     */
    private String mContent = "";
    private String mFoldHint;
    private String mExpandHint;
    private int mMinLines = 1;
    private boolean isExpand = false;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContentView = new TextView(context);
        mContentView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mContentView);
        mMoreView = new TextView(context);
        mMoreView.setTextColor(getResources().getColor(R.color.blue));
        mMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isExpand = !isExpand;
                refresh();
            }
        });
        addView(mMoreView);
        // The first refresh shows the folded state with empty text and the 'more' label.
        refresh();
    }

    public void setContent(String content) {
        mContent = content;
        refresh();
    }

    public void setMinVisibleLines(int lines) {
        mMinLines = lines;
        refresh();
    }

    public void setContentTextColor(int color) {
        // Only the colour changes, so no refresh is needed.
        mContentView.setTextColor(color);
    }

    public void setFoldHint(String hint) {
        mFoldHint = hint;
        refresh();
    }

    public void setExpandHint(String hint) {
        mExpandHint = hint;
        refresh();
    }

    /** Hides the control and shows the whole text. */
    public void setMoreBtnHide() {
        // With the label gone nothing can flip isExpand back, so the text stays unfolded.
        isExpand = true;
        mMoreView.setVisibility(GONE);
        refresh();
    }

    private void refresh() {
        if (isExpand) {
            // Integer.MAX_VALUE lifts the line limit in the unfolded state.
            mContentView.setMaxLines(Integer.MAX_VALUE);
            mContentView.setText(mFoldHint != null ? mFoldHint : mContent);
            mMoreView.setText(R.string.less);
        } else {
            // Folded, the text shows at most mMinLines lines and ends in an ellipsis; with 1 line,
            // a long text shows its start followed by '…'.
            mContentView.setMaxLines(mMinLines);
            mContentView.setText(mExpandHint != null ? mExpandHint : mContent);
            mMoreView.setText(R.string.more);
        }
    }
}
