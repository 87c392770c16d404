/*
 * List adapter for a horizontal strip of search results, giving each AppInfo an icon and its name.
 * The one-argument constructor starts from an empty list of its own, while the two-argument
 * constructor keeps the caller's list. setData appends to whichever list is held and triggers a
 * redraw, and getData returns that same list. getView reuses rows through a holder stored in each
 * view's tag.
 */
package com.calnetec.markets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnetec.markets.App;
import com.calnetec.markets.Entity.AppInfo;
import com.calnetec.markets.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchHorizontalScrollViewAdapter extends BaseAdapter {

    private static final String TAG = SearchHorizontalScrollViewAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so the one-argument constructor gives an adapter with zero rows until setData
     * is called.
     */
    private List<AppInfo> data = new ArrayList<AppInfo>();

    public SearchHorizontalScrollViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public SearchHorizontalScrollViewAdapter(Context context, List<AppInfo> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Replaces the default empty list with the caller's list itself, so later changes on
        // either side are shared.
        this.data = data;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Appends rather than replaces: repeated calls with the same results duplicate rows. With the
     * two-argument constructor, the entries go into the caller's list.
     */
    public void setData(List<AppInfo> data) {
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public AppInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates gallery_item_layout only when no view is available for reuse, and caches its
        // image and name views in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.gallery_item_layout, parent, false);
            viewHolder.image = convertView
                    .findViewById(R.id.image);
            viewHolder.game_name = convertView
                    .findViewById(R.id.game_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppInfo game = data.get(position);
        // Loads the icon with the application instance as context. The path is appended to a fixed
        // base address, and icon_stub is shown while loading and on failure.
        Picasso.with(App.getInstance()).load("http://api.appmarket.example/" + game.getIcon()).placeholder(R.drawable.icon_stub).error(R.drawable.icon_stub).into(viewHolder.image);
        viewHolder.game_name.setText(game.getGameName());
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView game_name;
    }

    /**
     * Returns the live backing list. Changes made to it show up only after the adapter is told its
     * data changed.
     */
    public List<AppInfo> getData() {
        return data;
    }


}
