/*
 * Stand-in for the ultra-ptr load-more classes, which no registry here serves: asks for the next
 * page when the list is scrolled to its end while more is to come. Only the members the app calls;
 * see README.md, "Stand-ins".
 */
package in.srain.cube.views.ptr.loadmoregridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps the ListView given as its child. Nothing is loaded before the first loadMoreFinish says
 * that more is to come, nor by scrolling after a failed page until its footer is tapped.
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    private ListView listView;
    private TextView footer;
    private LoadMoreHandler handler;
    private boolean autoLoadMore = true;
    private boolean hideFooter = false;
    private boolean loading = false;
    private boolean hasMore = false;
    private boolean failed = false;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) getChildAt(0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (autoLoadMore && !failed && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    public void setIsHideFooter(boolean hideFooter) {
        this.hideFooter = hideFooter;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void useDefaultFooter() {
        footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                failed = false;
                loadMore();
            }
        });
        listView.addFooterView(footer);
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.handler = handler;
    }

    private void loadMore() {
        if (loading || !hasMore || handler == null) {
            return;
        }
        loading = true;
        showFooter("Loading…");
        handler.onLoadMore(this);
    }

    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        loading = false;
        failed = false;
        this.hasMore = hasMore;
        if (hasMore) {
            showFooter("More");
        } else if (hideFooter || emptyResult) {
            showFooter(null);
        } else {
            showFooter("No more");
        }
    }

    /** A page failed: loading ends and the footer shows the message; a tap on it tries again. */
    public void loadMoreError(int errorCode, String errorMessage) {
        loading = false;
        failed = true;
        showFooter(errorMessage);
    }

    private void showFooter(String text) {
        if (footer == null) {
            return;
        }
        footer.setText(text);
        footer.setVisibility(text == null ? GONE : VISIBLE);
    }
}
