/*
 * Stand-in for the ultra-ptr load-more classes, which no registry here serves: asks for the next
 * page when the list is scrolled to its end while more is to come. Only the members the app calls;
 * see README.md, "Stand-ins".
 */
package in.srain.cube.views.ptr.loadmoregridview;

public interface LoadMoreContainer {

    void setAutoLoadMore(boolean autoLoadMore);

    void useDefaultFooter();

    void setLoadMoreHandler(LoadMoreHandler handler);

    /** Ends the running load; hasMore says whether another page is to come. */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);
}
