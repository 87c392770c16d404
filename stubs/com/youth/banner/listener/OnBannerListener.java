/*
 * Stand-in for the com.youth.banner image pager, which no registry here serves: a ViewPager of
 * images that turns on a timer. Only the members the app calls; see README.md, "Stand-ins".
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
