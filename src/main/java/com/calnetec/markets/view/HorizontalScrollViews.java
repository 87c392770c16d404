/*
 * Fills a horizontal LinearLayout, the scroll view's child, with one view per adapter item, built
 * by getView with no recycled view. Each item gets a click listener that reports its position to
 * the registered listener. initDatas rebuilds the whole row on each call.
 */
package com.calnetec.markets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calnetec.markets.adapter.HorizontalScrollViewAdapter;

/**
 * A row that lays out one view per adapter item and reports taps by position.
 */
public class HorizontalScrollViews extends HorizontalScrollView {

    public interface HorizontalOnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LinearLayout mContainer;
    private HorizontalOnItemClickListener mListener;

    public HorizontalScrollViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView takes only one direct child, so the items go into this container.
        addView(mContainer);
    }

    public void setHorizontalOnItemClickListener(HorizontalOnItemClickListener listener) {
        mListener = listener;
    }

    public void initDatas(HorizontalScrollViewAdapter adapter) {
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local, so each click listener keeps its own position.
            final int position = i;
            View item = adapter.getView(i, null, mContainer);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after initDatas still
                    // receives taps.
                    if (mListener != null) {
                        mListener.onItemClick(v, position);
                    }
                }
            });
            mContainer.addView(item);
        }
    }
}
