/*
 * Stand-in for the com.youth.banner image pager, which no registry here serves: a ViewPager of
 * images that turns on a timer. Only the members the app calls; see README.md, "Stand-ins".
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Puts the image at path into the page's ImageView. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
