/*
 * Stand-in for the ultra-ptr load-more classes, which no registry here serves: asks for the next
 * page when the list is scrolled to its end while more is to come. Only the members the app calls;
 * see README.md, "Stand-ins".
 */
package in.srain.cube.views.ptr.loadmoregridview;

public interface LoadMoreContainer {
}
