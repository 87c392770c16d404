/*
 * Binds AppInfo entries to game-list rows and turns one button per row into a download, install,
 * open or web-play action. getView reuses rows through ViewHolder and fills in the icon, name,
 * action, fee, download count, channel icons, badges and optional cover. It then labels the button
 * by checking, in turn, the web address, a downloaded APK and an installed package, so the last
 * check that passes sets the label. The click listener compares the button's current text with
 * string resources to choose the action, so the label set during binding is what selects it.
 * Entries arrive through setData, which appends, and leave only through clearData.
 */
package com.calnetec.markets.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.AppInfo;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.activity.HTMLActivity;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.db.HistoryDbUtils;
import com.calnetec.markets.listener.OnItemClickListener;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.DensityUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends BaseAdapter {

    private static final String TAG = GameListAdapter.class.getSimpleName();
    private OnItemClickListener mListener;
    private List<AppInfo> list;
    private Context mContext;
    /**
     * Rows show their position number only when this equals Entity.GAMELISTACTIVITY. It is changed
     * through setType.
     */
    private int mType = 0;
    /**
     * Caches a row's child views in the row's tag, so a recycled row is rebound without looking
     * its views up again.
     */
    public static final class ViewHolder {
        public ImageView game_img;
        public TextView game_name;
        public TextView game_action;
        public TextView game_fee;
        public TextView game_download;
        public LinearLayout channels_icon;
        public ImageView user_icon_img;
        public TextView is_hot;
        public TextView is_new;
        public ImageView cover;
        public TextView processButton;
        public ProgressBar  progressBar;
        public TextView itemPostion;
    }

    public GameListAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<AppInfo>();

    }

    private Resources getResources(){
        return mContext.getResources();
    }

    private Context getActivity(){
        return mContext;
    }

    /**
     * Resolves where a game's APK would be stored: a file named after the game with ".apk" added,
     * in a fixed download folder on external storage. Both the install branch and the label check
     * use it.
     */
    private File getApkFile(String gameName) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/funnybox-download/");
        File apkFile = new File(dir, gameName + ".apk");
        try {
            // The trailing separator makes the prefix test match the folder itself, not a sibling
            // folder whose name merely starts the same way. A game name containing "../" resolves
            // outside the folder and is refused.
            String base = dir.getCanonicalPath() + File.separator;
            if (apkFile.getCanonicalPath().startsWith(base)) {
                return apkFile;
            }
        } catch (IOException e) {
            AppConfig.Log.e(TAG, "apk path: " + e.getMessage());
        }
        // Reached when the canonical path leaves the folder or cannot be resolved. Callers treat
        // null as "no local APK".
        return null;
    }

    /**
     * Appends rather than replaces: calling it twice with the same entries shows each twice. Call
     * clearData first to swap in a new set.
     */
    public void setData(List<AppInfo> appInfos) {
        this.list.addAll(appInfos);
        this.notifyDataSetChanged();

    }

    public void setOnItemClickListener(OnItemClickListener listener){

        this.mListener = listener;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
            holder.game_img = convertView.findViewById(R.id.game_img);
            holder.game_name = convertView.findViewById(R.id.game_name);
            holder.game_action = convertView.findViewById(R.id.game_action);
            holder.game_fee = convertView.findViewById(R.id.game_fee);
            holder.game_download = convertView.findViewById(R.id.game_download);
            holder.channels_icon = convertView.findViewById(R.id.channels_icon);
            holder.is_new = convertView.findViewById(R.id.is_new);
            holder.is_hot = convertView.findViewById(R.id.is_hot);
            holder.processButton = convertView.findViewById(R.id.processButton);
            holder.cover = convertView.findViewById(R.id.cover);
            holder.itemPostion = convertView.findViewById(R.id.item_position);
            holder.progressBar = convertView.findViewById(R.id.progressBar);
            holder.user_icon_img = convertView.findViewById(R.id.user_icon_img);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves the recycled row with its old contents and listeners. Only the no-op
        // row click listener below is still applied.
        final AppInfo game = list.get(position);

        if(game != null)
        {

            // The anonymous listener needs a final reference to the holder, so it can read the
            // button text at click time.
            final ViewHolder finalHolder = holder;
            holder.processButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The visible label decides the action. Each branch compares against a string
                    // resource, so changing those strings changes the label and the matching
                    // branch together.
                    if (finalHolder.processButton.getText().toString().equals(getResources().getString(R.string.download))) {

                        if (mListener != null) {
                            // The listener receives the tapped view, the row position, that
                            // position's entry and the whole backing list. Without a registered
                            // listener the download tap does nothing.
                            mListener.onItemClick(v, position, list.get(position),list);
                        }

                    } else if (finalHolder.processButton.getText().toString().equals(getResources().getString(R.string.install_apk))) {
                        // Uses the same path rule as binding. If the file has since been removed,
                        // or its path is refused, the tap does nothing.
                        File apkFile = getApkFile(game.getGameName());

                        Intent intent=null;
                        if (apkFile != null && apkFile.exists()) {
                            // From Android N on, file URIs cannot be handed to another app, so a
                            // FileProvider content URI is used instead.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {

                                // The authority string must match a FileProvider declared for the
                                // app, or getUriForFile throws.
                                Uri uri = FileProvider.getUriForFile(getActivity(), "com.calnetec.markets.fileProvider", apkFile);

                                intent = new Intent(Intent.ACTION_VIEW);
                                /*由于没有在Activity环境下启动Activity,设置下面的标签，否则将会报以下错：
                                 android.util.AndroidRuntimeException:
                                 Calling startActivity() from outside of an Activity  context requires the FLAG_ACTIVITY_NEW_TASK flag.
                                 Is this really what you want?*/
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Lets the package installer read the content URI, which it could
                                // not open otherwise.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                getActivity().startActivity(intent);
                            }
                            else
                            {
                                intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setType("application/vnd.android.package-archive");
                                intent.setData(Uri.fromFile(apkFile));
                                // setType and setData each clear the other, so this combined call
                                // is what leaves both the file URI and the APK MIME type on the
                                // intent.
                                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                            }
                        }
                    } else if (finalHolder.processButton.getText().toString().equals(getResources().getString(R.string.open_apk))) {

                        PackageManager packageManager = App.getInstance().getPackageManager();
                        // Trims the package name before the lookup. getLaunchIntentForPackage
                        // returns null when no launchable activity is found for it, and the toast
                        // is shown instead.
                        Intent intent = packageManager.getLaunchIntentForPackage(game.getPkg().toString().trim());
                        if (intent == null) {
                            Toast.makeText(App.getInstance(), "no install", Toast.LENGTH_LONG).show();
                        } else {
                            App.getInstance().startActivity(intent);
                        }
                    } else if (finalHolder.processButton.getText().toString().equals(getResources().getString(R.string.shiwan))) {


                        // A non-empty web address opens the game page in HTMLActivity and records
                        // the play.
                        if(!list.get(position).getHtml_url().equals("")) {
                            Intent intent = new Intent(App.getInstance(), HTMLActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", list.get(position).getHtml_url());
                            bundle.putString("gameName", list.get(position).getGameName());
                            bundle.putInt("gameId",list.get(position).getGameId());

                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Only the values Moduler_HotGame, 0 and Moduler_Banner are switched
                            // to Moduler_GameList before the page opens.
                            if (App.mCurrentModuler == Entity.Moduler_HotGame || App.mCurrentModuler == 0 || App.mCurrentModuler == Entity.Moduler_Banner) {
                                App.mCurrentModuler = Entity.Moduler_GameList;
                            }
                            getActivity().startActivity(intent);

                            // Sends an analytics event with the game name as category, PLAY as
                            // action, Click as label and a value of 1.
                            App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("" + list.get(position).getGameName())
                                    .setAction("PLAY")
                                    .setLabel("Click")
                                    .setValue(1)
                                    .build());
                            AppConfig.Log.e(TAG, "---111 从这个地方 进入了游戏界面 设置了 埋点");

                            // Records the played game in the history store: name, id, full icon
                            // address, action text, page address, and download count as a string.
                            HistoryDbUtils.insertData(list.get(position).getGameName(),list.get(position).getGameId(),"http://api.appmarket.example/" + game.getIcon(),game.getAction(),game.getHtml_url(),"" + game.getDownload());

                        }else if(!TextUtils.isEmpty(list.get(position).getHtml_url())) {
                            Intent intent = new Intent(App.getInstance(), HTMLActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", list.get(position).getHtml_url());
                            bundle.putString("gameName", list.get(position).getGameName());
                            bundle.putInt("gameId", list.get(position).getGameId());

                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                            AppConfig.Log.e(TAG,"---222 这里没有走");
                        }
                    }
                }
            });

            // The icon path from the entry is appended to a fixed base address. icon_stub covers
            // the time while it loads and any failure.
            Picasso.with(getActivity()).load("http://api.appmarket.example/" + game.getIcon()).placeholder(R.drawable.icon_stub).error(R.drawable.icon_stub).into(holder.game_img);

            if(mType == Entity.GAMELISTACTIVITY){
                // Positions start at 0, so the first row shows "1".
                holder.itemPostion.setText(String.valueOf(position+1));
                holder.itemPostion.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.itemPostion.setVisibility(View.GONE);
            }

            holder.game_name.setText(game.getGameName());

            holder.game_action.setText(game.getAction());

            // A non-zero fee is shown as a whole amount with a currency sign, such as 3 becoming
            // "$ 3.00"; a fee of 0 clears the text.
            if(game.getFee() != 0){

                holder.game_fee.setText("$ " + game.getFee() + ".00");

            } else {
                holder.game_fee.setText("");
            }


            // Appending "" turns the count into text. setText with a bare int would treat it as a
            // string resource id.
            holder.game_download.setText(game.getDownload()+"");

            List<String> channels = game.getChannel();
            // Recycled rows still hold the previous entry's channel icons, so they are removed
            // before the current ones are added.
            holder.channels_icon.removeAllViews();
            if(channels.size() >0){

                for(int i =0; i < channels.size(); i++){
                    ImageView imageview = new ImageView(mContext);
                    Picasso.with(getActivity()).load("http://api.appmarket.example/" + channels.get(i)).into(imageview);
                    // Each channel icon is a 10 dp square, converted to pixels for this screen.
                    // The left margin of 10 is in raw pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 10));
                    params.leftMargin = 10;
                    holder.channels_icon.addView(imageview, params);
                }

            }

            // Both badges are hidden first, so a recycled row does not keep a badge from its
            // previous entry. Only a flag value of 1 shows them.
            holder.is_new.setVisibility(View.GONE);
            holder.is_hot.setVisibility(View.GONE);
            if (1 == game.getIsNew()){

                holder.is_new.setVisibility(View.VISIBLE);

            }

            if(1 == game.getIsHot()){
                holder.is_hot.setVisibility(View.VISIBLE);
            }

            // Default label: download when there is no web address, shiwan when there is one. The
            // checks below may replace it.
            String html = game.getHtml_url();
            if(html.equals(""))
            {
                holder.processButton.setText(mContext.getResources().getString(R.string.download));
            }else if(TextUtils.isEmpty(html))
            {
                holder.processButton.setText(mContext.getResources().getString(R.string.download));
            }
            else
            {
                holder.processButton.setText(mContext.getResources().getString(R.string.shiwan));
            }



            // A downloaded APK overrides the label with install_apk. For example, a game with a
            // web address and a stored APK shows install_apk.
            File localApk = getApkFile(game.getGameName());
            if(localApk != null && BaseUtils.fileIsExists(localApk.getAbsolutePath())){
                holder.processButton.setText(getResources().getString(R.string.install_apk));
            }
            // An installed package overrides every earlier label with open_apk, so it wins over
            // both the web address and a stored APK.
            if(BaseUtils.isAvilible(getActivity(),game.getPkg().toString().trim())){
                holder.processButton.setText(getResources().getString(R.string.open_apk));
            }



            // The cover is shown only when setConverImgShow(true) was called and the entry has a
            // non-empty cover path; otherwise it is hidden.
            if(converImgShow){
                if(!TextUtils.isEmpty(game.getCover())) {
                    holder.cover.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load("http://api.appmarket.example/" + game.getCover()).placeholder(R.drawable.icon_stub_lang).error(R.drawable.icon_stub_lang).into(holder.cover);
                } else {
                    holder.cover.setVisibility(View.GONE);
                }
            }else{
                holder.cover.setVisibility(View.GONE);
            }
        }

        // Gives every row a click listener that does nothing. A clickable row handles the tap
        // itself instead of passing it on.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }



    /**
     * Returns the full number of held entries, the same value as getCount.
     */
    public int getTotalSize() {
        return list.size();
    }

    /**
     * Empties the entries and redraws. Use this before setData to replace the list instead of
     * adding to it.
     */
    public void clearData() {
        this.list.clear();
        this.notifyDataSetChanged();
    }


    /**
     * Takes effect the next time rows are bound; no redraw is triggered here.
     */
    public void setType(int type) {
        this.mType =type;
    }

    private int mCurrentModuler = 0; //当前模块 值
    /** 设置当前模块 值  **/
    public void setCurrentModule(int moduler)
    {
        this.mCurrentModuler = moduler ;
    }

    private boolean converImgShow = false;

    /**
     * Takes effect the next time rows are bound; no redraw is triggered here.
     */
    public void setConverImgShow(boolean isShow){
        converImgShow = isShow ;
    }
}
