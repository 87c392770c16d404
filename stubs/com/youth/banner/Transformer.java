/*
 * Stand-in for the com.youth.banner image pager, which no registry here serves: a ViewPager of
 * images that turns on a timer. Only the members the app calls; see README.md, "Stand-ins".
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Page turn effects for Banner.setBannerAnimation. */
public class Transformer {

    public static final Class<? extends ViewPager.PageTransformer> Tablet = TabletTransformer.class;
    public static final Class<? extends ViewPager.PageTransformer> Accordion = AccordionTransformer.class;

    /** Pages turn about the vertical edge they share with the page on show. */
    public static class TabletTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setPivotX(position < 0 ? page.getWidth() : 0);
            page.setRotationY(Math.max(-1f, Math.min(1f, position)) * 30f);
        }
    }

    /** Pages fold in from their edge. */
    public static class AccordionTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setPivotX(position < 0 ? 0 : page.getWidth());
            page.setScaleX(position < 0 ? 1f + position : 1f - position);
        }
    }
}
