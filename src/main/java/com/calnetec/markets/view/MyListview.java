/*
 * Claims the ListView's one scroll-listener slot in the constructor and passes each event on to
 * two optional listeners. One is a standard AbsListView.OnScrollListener, kept by the overridden
 * setter; the other is the local OnScrollListener, which gets an estimated pixel offset on every
 * onScroll. The two setOnScrollListener overloads differ only by parameter type, so the listener
 * passed decides which one is set.
 */
package com.calnetec.markets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports its scroll offset to a MyListview.OnScrollListener. A plain
 * AbsListView.OnScrollListener (the load-more container's) keeps working beside it.
 */
public class MyListview extends ListView {

    public interface OnScrollListener {
        void onMyScroll(int scrollY);
    }

    private OnScrollListener mMyScrollListener;
    private AbsListView.OnScrollListener mOuterListener;

    public MyListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super because this class's override only stores a listener and does not install
        // it.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOuterListener != null) {
                    mOuterListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOuterListener != null) {
                    mOuterListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (mMyScrollListener != null) {
                    mMyScrollListener.onMyScroll(getScrollOffset());
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stored, not installed: the internal listener forwards to it, so replacing it leaves the
        // offset reporting in place.
        mOuterListener = l;
    }

    public void setOnScrollListener(OnScrollListener l) {
        mMyScrollListener = l;
    }

    /** Pixels scrolled from the top, taking the rows above the first child as its height. */
    private int getScrollOffset() {
        View first = getChildAt(0);
        // Before any row is laid out the offset is 0.
        if (first == null) {
            return 0;
        }
        // Treats every row above as tall as the first visible one: at position 3 with 100px rows
        // and a top of -40, the offset is 3*100 + 40 = 340. Rows of differing heights make it an
        // estimate.
        return getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }
}
