/*
 * Fills each banner slide's ImageView through Picasso, showing the same stub drawable while the
 * image loads and if loading fails.
 */
package com.calnetec.markets.view;

import android.content.Context;
import android.widget.ImageView;

import com.calnetec.markets.R;
import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The path must be a String; any other type fails the cast.
        Picasso.with(context)
                .load((String) path)
                .placeholder(R.drawable.icon_stub_lang)
                .error(R.drawable.icon_stub_lang)
                .into(imageView);
    }
}
