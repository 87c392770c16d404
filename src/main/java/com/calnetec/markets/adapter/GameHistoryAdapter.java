/*
 * Feeds a list view with at most ten game-history rows, each showing an icon, a name, an action
 * text, a number and a button that opens the game's web page. setData replaces the held entries
 * and triggers a redraw. getView then reuses row views through a holder stored in each view's tag
 * and calls setData2UI to bind one entry. A button tap builds an HTMLActivity intent from that
 * entry, may reset the app-wide App.mCurrentModuler, starts the activity from the adapter's
 * context and sends an analytics event.
 */
package com.calnetec.markets.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.activity.HTMLActivity;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.bean.GameHistory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GameHistoryAdapter extends BaseAdapter {
    private static final String TAG = GameHistoryAdapter.class.getSimpleName();
    /**
     * Owned by the adapter and only refilled through setData, so later changes to the caller's
     * list do not reach the rows.
     */
    private List<GameHistory> list;
    private Context mContext;
    private LayoutInflater mInflater;

    public GameHistoryAdapter(Context context) {
        list = new ArrayList<>();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Caps the row count at ten. With 15 entries it returns 10, so the list only asks for
        // positions 0 to 9, although getItem can still reach every held entry.
        return list.size() < 10 ? list.size() : 10;
    }

    @Override
    public GameHistory getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse: inflate one and cache its child
        // views once, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_app, parent, false);
            holder.game_img = convertView.findViewById(R.id.game_img);
            holder.game_name = convertView.findViewById(R.id.game_name);
            holder.game_action = convertView.findViewById(R.id.game_action);
            holder.game_download = convertView.findViewById(R.id.game_download);
            holder.processButton = convertView.findViewById(R.id.processButton);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GameHistory game = list.get(position);
        setData2UI(game, holder);

        return convertView;
    }

    private void setData2UI(final GameHistory game, ViewHolder holder) {

        // Loads the icon from the entry's image address, with icon_stub shown while it loads and
        // also kept if the load fails.
        Picasso.with(getActivity()).load(game.getImgRes()).placeholder(R.drawable.icon_stub).error(R.drawable.icon_stub).into(holder.game_img);
        holder.processButton.setText(mContext.getResources().getString(R.string.shiwan));
        // The listener is set again on every bind, so a recycled button always acts on the entry
        // it currently shows rather than on an earlier one.
        holder.processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(App.getInstance(), HTMLActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", game.getHtmlUrl());
                bundle.putString("gameName", game.getGameName());
                // The history id is held as text. Integer.parseInt throws NumberFormatException if
                // it is not a plain decimal integer, and the tap then ends before anything is
                // started.
                bundle.putInt("gameId", Integer.parseInt(game.getId()));

                intent.putExtras(bundle);
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Only the values Moduler_HotGame, 0 and Moduler_Banner are switched to
                // Moduler_GameList before the page opens; any other current module is left as it
                // is.
                if (App.mCurrentModuler == Entity.Moduler_HotGame || App.mCurrentModuler == 0 || App.mCurrentModuler == Entity.Moduler_Banner) {
                    App.mCurrentModuler = Entity.Moduler_GameList;
                }
                getActivity().startActivity(intent);
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("" + game.getGameName())
                        .setAction("PLAY")
                        .setLabel("Click")
                        .setValue(1)
                        .build());
                AppConfig.Log.e(TAG, "--- 从历史记录 进入了游戏界面 设置了 埋点");
            }
        });

        holder.game_name.setText(game.getGameName());
        holder.game_action.setText(game.getAction());
        holder.game_download.setText(game.getGameNumber());

    }

    public void setData(List<GameHistory> list) {
        // Clearing before adding makes this a full replacement. Notifying afterwards makes the
        // list call getCount and getView again for the new contents.
        this.list.clear();
        this.list.addAll(list);
        AppConfig.Log.e(TAG, "list.size = " + list.size());
        notifyDataSetChanged();
    }

    private Context getActivity() {
        return mContext;
    }

    class ViewHolder {
        ImageView game_img;
        TextView game_name;
        TextView game_action;
        TextView game_download;
        TextView processButton;
    }
}
