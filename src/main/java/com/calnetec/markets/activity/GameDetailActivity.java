/*
 * Shows one game's detail page: it reads the game id from the launching intent, fetches that
 * game's record over the network and renders it through a Handler bound to the main thread. The
 * response is kept in detailBean, which every later step reads. judgeCurrentApk turns it into one
 * of three button states (open, install, download) by checking the installed packages and the
 * download folder, and onResume repeats that check so the button reflects installs made while the
 * page was hidden. onClick picks its action by comparing the button's label with the same string
 * resources, so labels and actions must stay in step. Downloading opens a bottom dialog that sends
 * the user either to the Play Store app or to an in-app web page for the APK link.
 */
package com.calnetec.markets.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.Entity.Http;
import com.calnetec.markets.R;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.bean.gamedetail.Data;
import com.calnetec.markets.bean.gamedetail.GameDetailBean;
import com.calnetec.markets.net.BaseRetrofit;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.DensityUtil;
import com.calnetec.markets.view.BannerImageLoader;
import com.calnetec.markets.view.BottomDialog;
import com.calnetec.markets.view.ExpandTextView;
import com.calnetec.markets.view.MsgDialog;
import com.calnetec.markets.view.TransitionView;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GameDetailActivity extends FragmentActivity implements View.OnClickListener, TransitionView.OnReloadListener {
    private static final String TAG = GameDetailActivity.class.getSimpleName();
    /**
     * Package name of the Play Store app; it is used both to test whether the store is installed
     * and as the target when opening the store's page for this game.
     */
    private static final String GOOGLE_PLAY = "com.android.vending";
    private String game_id;
    private String gameName;
    private Button mDownLoadButton;
    private ProgressBar mDetailProgressBar;
    private ImageView detail_back;
    private ImageView detail_share;
    /**
     * Stays null until the first response with a body arrives; judgeCurrentApk does nothing while
     * it is null, so the button keeps its layout default until then.
     */
    private GameDetailBean detailBean;
    private Banner mBanner;

    // 游戏基本信息
    private ImageView game_icon;
    private TextView game_name;
    private RatingBar rating_bar;
    private TextView game_action;
    private LinearLayout lang;
    private TextView player;
    private LinearLayout channels_icon;

    // 游戏详情
    private TextView apk_version;
    private TextView apk_size;
    private TextView apk_update_time;
    private ExpandTextView description;

    // 更多游戏信息
    private LinearLayout more_image;
    private ImageView ad_img;
    private ImageView shopping_card_img;
    private LinearLayout more_desc;
    private TextView download_num;
    private TextView requires_android;
    private TextView contains_ads;
    private TextView contains_ads_desc;
    private TextView game_detail_more;
    private TextView game_detail_report;

    /**
     * Shows the loading and failure states; its reload callback comes back to onReload.
     */
    private TransitionView mTransitionView;
    /**
     * When true, back asks for confirmation before leaving; it starts false.
     */
    private boolean isDownLoad = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        // Both extras are read without a fallback, so the launching intent must carry a "game_id"
        // and a "gameName" string.
        game_id = getIntent().getExtras().getString("game_id");
        gameName = getIntent().getExtras().getString("gameName");
        AppConfig.Log.e(TAG, "game_id = " + game_id);
        mTransitionView = (TransitionView) findViewById(R.id.transition);
        mTransitionView.setOnReloadListener(this);
        mDownLoadButton = (Button) findViewById(R.id.datail_download_btn);
        mDownLoadButton.setOnClickListener(this);
        mDetailProgressBar = (ProgressBar) findViewById(R.id.datail_progressBar);
        // With a maximum of 100 the bar's progress value reads directly as a percentage.
        mDetailProgressBar.setMax(100);

        mBanner = (Banner) findViewById(R.id.game_detial_cycle_viewpager);
        // Auto-play is set up here, but it only runs between onStart and onStop, which start and
        // stop it.
        mBanner.isAutoPlay(true);
        mBanner.setDelayTime(Entity.DelayTime);
        mBanner.setBannerAnimation(Transformer.Tablet);
        mBanner.setImageLoader(new BannerImageLoader());
        detail_back = (ImageView) findViewById(R.id.detail_back);
        detail_back.setOnClickListener(this);
        detail_share = (ImageView) findViewById(R.id.detail_share);
        detail_share.setOnClickListener(this);

        game_icon = (ImageView) findViewById(R.id.game_icon);
        game_name = (TextView) findViewById(R.id.game_name);
        rating_bar = (RatingBar) findViewById(R.id.rating_bar);
        game_action = (TextView) findViewById(R.id.game_action);
        lang = (LinearLayout) findViewById(R.id.lang);
        player = (TextView) findViewById(R.id.player);
        channels_icon = (LinearLayout) findViewById(R.id.channels_icon);

        apk_version = (TextView) findViewById(R.id.apk_version);
        apk_size = (TextView) findViewById(R.id.apk_size);
        apk_update_time = (TextView) findViewById(R.id.apk_update_time);

        description = (ExpandTextView) findViewById(R.id.description);

        more_image = (LinearLayout) findViewById(R.id.more_image);
        ad_img = (ImageView) findViewById(R.id.ad_img);
        shopping_card_img = (ImageView) findViewById(R.id.shopping_card_img);
        more_desc = (LinearLayout) findViewById(R.id.more_desc);
        download_num = (TextView) findViewById(R.id.download_num);
        requires_android = (TextView) findViewById(R.id.requires_android);
        contains_ads = (TextView) findViewById(R.id.contains_ads);
        contains_ads_desc = (TextView) findViewById(R.id.contains_ads_desc);
        game_detail_more = (TextView) findViewById(R.id.game_detail_more);
        game_detail_more.setOnClickListener(this);
        game_detail_report = (TextView) findViewById(R.id.game_detail_report);
        game_detail_report.setOnClickListener(this);
        // The request is only sent when a network is reported; otherwise the failure view is shown
        // at once and the user can retry through onReload.
        if (BaseUtils.isNetworkAvalible(App.getInstance())) {
            show_detail();
        } else {
            mTransitionView.loadFail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.mCurrentModuler = Entity.Moduler_GameDetail;
        // 谷歌跟踪屏幕名 Image~GameDetailActivity,游戏名字
        App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG + "," + gameName);
        App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        // Rechecking on every resume lets the button switch to "open" after returning from the
        // system installer, or to "install" once the APK file appears.
        judgeCurrentApk();
    }

    /**
     * Counts automatic install prompts for this activity instance; it is never reset, so a page
     * prompts at most once while a new instance starts again from zero.
     */
    int installPromptCount = 0;

    //通过 包名 判断是否安装
    private void judgeCurrentApk() {
        // Decision order: an installed package wins, then an APK file already in the download
        // folder, and only then the plain download label.
        if (detailBean != null) {
            String pkg = detailBean.getData().getPkg().toString().trim();
            AppConfig.Log.e(TAG, "---- >pkg = " + pkg);
            // Checks installation by the package name from the record, not by the game name.
            boolean isInstall = BaseUtils.isAvilible(GameDetailActivity.this, pkg);
            if (isInstall) {
                mDownLoadButton.setText(getResources().getString(R.string.open_apk));
                mDownLoadButton.setTextColor(getResources().getColor(R.color.blue));
                mDownLoadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_white));
                mDetailProgressBar.setVisibility(View.GONE);
            } else {
                // downloadedApk may return null when the name resolves outside the download
                // folder; that case is treated the same as a missing file.
                File downloaded = downloadedApk(detailBean.getData());
                boolean ishave = downloaded != null && BaseUtils.fileIsExists(downloaded.getAbsolutePath());
                AppConfig.Log.e(TAG, "ishave = " + ishave);
                if (ishave) {
                    mDownLoadButton.setText(getResources().getString(R.string.install_apk));
                    mDownLoadButton.setTextColor(getResources().getColor(R.color.theme_green_primary));
                    mDownLoadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_white));
                    mDetailProgressBar.setVisibility(View.GONE);
                    if (detailBean == null) {
                        return;
                    }
                    // 只自动弹出一次安装
                    if (installPromptCount < 1) {
                        // The 500 ms delay lets the page finish updating before the installer is
                        // started; the file is looked up again inside the runnable because it
                        // could have been removed during the delay.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                File apkFile = downloadedApk(detailBean.getData());
                                if (apkFile != null && apkFile.exists()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // The authority string must match the one the FileProvider
                                        // is declared with, or getUriForFile throws.
                                        Uri apkUri = FileProvider.getUriForFile(GameDetailActivity.this, "com.calnetec.markets.fileProvider", apkFile);
                                        Intent install = new Intent(Intent.ACTION_VIEW);
                                        install.addCategory("android.intent.category.DEFAULT");
                                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                        startActivity(install);
                                    } else {
                                        // Below Android 7.0 a plain file URI is accepted;
                                        // setDataAndType is needed because setType and setData
                                        // each clear the value the other set.
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addCategory("android.intent.category.DEFAULT");
                                        intent.setType("application/vnd.android.package-archive");
                                        intent.setData(Uri.fromFile(apkFile));
                                        intent.setDataAndType(Uri.fromFile(apkFile),
                                                "application/vnd.android.package-archive");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }, 500);
                        // Counted when the prompt is scheduled, not when it runs, so a prompt
                        // whose file vanished during the delay is not retried.
                        installPromptCount++;
                    }
                } else {
                    // The label set here is the one onClick treats as the default case, which
                    // leads to the download choice dialog.
                    mDownLoadButton.setText(getResources().getString(R.string.download));
                    mDownLoadButton.setTextColor(getResources().getColor(R.color.gray_6a6a6a));
                    mDownLoadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_white));
                    mDetailProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    // 下载目录中该游戏的 apk 文件，路径不在下载目录内时返回 null
    private File downloadedApk(Data data) {
        // Every downloaded APK is looked for in one folder on external storage, named after the
        // game, for example "Chess" maps to funnybox-download/Chess.apk.
        File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/funnybox-download/");
        File apk = new File(base, data.getGameName() + ".apk");
        try {
            // Canonical paths resolve ".." and links, so a game name such as "../x" would resolve
            // outside the folder and be rejected; the trailing separator stops a sibling folder
            // whose name merely begins with the same text from matching.
            if (apk.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
                return apk;
            }
        } catch (IOException e) {
            AppConfig.Log.e(TAG, "apk path error: " + e.getMessage());
        }
        // Null covers both a path outside the folder and a path that could not be resolved;
        // callers check for null before using the file.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        mBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBanner.stopAutoPlay();
    }

    private void show_detail() {
        // The callback keeps the body in detailBean even when the code is not a success, so later
        // checks may see a non-null bean with failed data.
        BaseRetrofit.getDetailData(game_id, new retrofit2.Callback<GameDetailBean>() {
            @Override
            public void onResponse(Call<GameDetailBean> call, Response<GameDetailBean> response) {
                AppConfig.Log.e(TAG, "详情 url = " + call.request().url());
                detailBean = response.body();
                if (detailBean != null && detailBean.getCode() == Entity.Succeed) {
                    // Rendering goes through the handler as message 100, carrying the Data object
                    // that case 100 casts back.
                    Message msg = handler.obtainMessage();
                    msg.what = 100;
                    msg.obj = detailBean.getData();
                    handler.sendMessage(msg);
                    mTransitionView.loadSuccess();
                    //判断是否已安装
                    //判断 存储卡 下是否已经存在
                    //如果存在 则提示安装
                    judgeCurrentApk();
                } else {
                    // A missing body or a code other than Entity.Succeed both end in the failure
                    // view, the same as a transport error below.
                    mTransitionView.loadFail();
                }
            }

            @Override
            public void onFailure(Call<GameDetailBean> call, Throwable t) {
                mTransitionView.loadFail();
            }
        });
    }

    // 下载中返回时需确认后才退出
    @Override
    public void onBackPressed() {
        // Only this flag decides whether back needs confirmation; the negative button just closes
        // the dialog and leaves the page open, while the positive one finishes the activity.
        if (isDownLoad) {
            final MsgDialog msgDialog = new MsgDialog(this, 0);
            msgDialog.setTitleTV(getResources().getString(R.string.are_you_sure).toString().trim());
            msgDialog.setOnNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgDialog.dismiss();
                }
            });
            msgDialog.setOnPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgDialog.dismiss();
                    finish();
                }
            });
            msgDialog.show();
        } else {
            AppConfig.Log.e(TAG, "没有任务下下载 可以退出");
            // isDownLoad is cleared after the default back handling so a later back press is not
            // asked for confirmation.
            super.onBackPressed();
            isDownLoad = false;
        }
    }

    @Override
    public void onClick(View view) {
        // The top back arrow goes through onBackPressed so it gets the same confirmation rule as
        // the system back key.
        switch (view.getId()) {
            case R.id.detail_back:
                onBackPressed();
                break;
            case R.id.game_detail_more:
                // The "more" link hides itself and the two icons, then message 2 decides which of
                // the more sections to show.
                view.setVisibility(View.GONE);
                shopping_card_img.setVisibility(View.GONE);
                ad_img.setVisibility(View.GONE);
                handler.sendEmptyMessage(2);
                break;
            case R.id.game_detail_report:
                Intent report = new Intent(this, ReportActivity.class);
                report.putExtra("title", "Report");
                // The report page is opened for a result under Http.REQUESTCODE with a fixed
                // "Report" title.
                startActivityForResult(report, Http.REQUESTCODE);
                break;
            case R.id.datail_download_btn:
                // The action is chosen by the button's current label, which judgeCurrentApk set
                // from the same string resources; a label change in one place without the other
                // changes which branch runs.
                if (mDownLoadButton.getText().toString().trim().equals(
                        getResources().getString(R.string.install_apk))) {
                    // The file is resolved again at click time, so an APK removed since the label
                    // was set is silently ignored.
                    File apkFile = downloadedApk(detailBean.getData());
                    if (apkFile != null && apkFile.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri apkUri = FileProvider.getUriForFile(this, "com.calnetec.markets.fileProvider", apkFile);
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.addCategory("android.intent.category.DEFAULT");
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            startActivity(install);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setType("application/vnd.android.package-archive");
                            intent.setData(Uri.fromFile(apkFile));
                            intent.setDataAndType(Uri.fromFile(apkFile),
                                    "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    }
                } else if (mDownLoadButton.getText().toString().trim().equals(
                        getResources().getString(R.string.open_apk))) {
                    // 打开已安装的应用
                    PackageManager packageManager = App.getInstance().getPackageManager();
                    // A null launch intent means the package has no launchable activity or is no
                    // longer installed; a toast is shown instead of starting anything.
                    Intent intent = packageManager.getLaunchIntentForPackage(
                            detailBean.getData().getPkg().toString().trim());
                    if (intent == null) {
                        Toast.makeText(App.getInstance(), "no install",
                                Toast.LENGTH_LONG).show();
                    } else {
                        App.getInstance().startActivity(intent);
                    }
                } else {
                    //判断是GooglePlay还是 自己的下载路径
                    if (detailBean != null) {
                        // Only flag 0 opens the choice dialog; flag 1 and any other value do
                        // nothing on click.
                        if (detailBean.getData().getFlag() != 1) {
                            if (detailBean.getData().getFlag() == 0) {
                                showButtomSelectDialog(detailBean);
                            }
                        }
                    }
                }
                // After any branch the button and progress bar are forced visible, including the
                // install and open cases where judgeCurrentApk had hidden the bar.
                view.setVisibility(View.VISIBLE);
                mDownLoadButton.setVisibility(View.VISIBLE);
                mDetailProgressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Handler on the main thread that owns all view updates from loaded data: what 100 fills the
     * page from a Data object, what 2 toggles the extra detail sections.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:// 详情
                    // Each image path from the record is joined to one fixed host before going to
                    // the banner, so the record holds relative paths.
                    Data data = (Data) msg.obj;
                    // 广告图 banner
                    List<String> list = new ArrayList<>();
                    List<String> datas = data.getCover();
                    for (int i = 0; i < datas.size(); i++) {
                        list.add("http://api.appstore.example/" + datas.get(i));
                    }
                    mBanner.setImages(list);
                    // Replaces the Tablet animation chosen in onCreate once real images are
                    // loaded.
                    mBanner.setBannerAnimation(Transformer.Accordion);
                    mBanner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {

                        }
                    });
                    mBanner.start();

                    // 游戏的基本信息
                    Picasso.with(App.getInstance()).load("http://api.appstore.example/" + data.getIcon()).
                            placeholder(R.drawable.icon_stub).
                            error(R.drawable.icon_stub).
                            into(game_icon);
                    game_name.setText(data.getGameName());
                    rating_bar.setRating(data.getLevel());
                    game_action.setText(data.getAction().trim());

                    String langStr = data.getLang().trim();
                    // The language string is split on either an ASCII comma or a full-width comma,
                    // so "EN,FR，DE" yields three chips; each chip is appended to the existing row,
                    // which is not cleared first.
                    String[] langs = langStr.split(",|，");
                    for (int j = 0; j < langs.length; j++) {
                        TextView tv = new TextView(GameDetailActivity.this);
                        tv.setPadding(5, 0, 5, 0);
                        tv.setText(langs[j].toString());
                        tv.setTextColor(Color.WHITE);
                        tv.setTextSize(12f);
                        tv.setBackground(getResources().getDrawable(R.drawable.button_gray));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The 3 dp left margin is converted to pixels, so spacing looks the same
                        // across screen densities.
                        layoutParams.setMargins(DensityUtil.dip2px(GameDetailActivity.this, 3f), 0, 0, 0);
                        tv.setLayoutParams(layoutParams);
                        lang.addView(tv);
                    }
                    List<String> channels = data.getChannel();
                    for (int y = 0; y < channels.size(); y++) {
                        ImageView imageview = new ImageView(GameDetailActivity.this);
                        Picasso.with(App.getInstance()).  // 用picasso方法加载图片并显示到imageview上
                                load("http://api.appstore.example/" + channels.get(y)).into(imageview);
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        float density = displayMetrics.density;
                        // Each channel icon is a 10 dp square worked out from the display density,
                        // for example 20 by 20 pixels at density 2.0, while the left margin of 10
                        // is raw pixels.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (10 * density),
                                (int) (10 * density));
                        params.leftMargin = 10;
                        channels_icon.addView(imageview, params);
                    }
                    player.setText("" + data.getPlayer());
                    apk_version.setText(getResources().getString(R.string.version_num) + data.getVersion());
                    apk_size.setText(data.getSize() + "MB");
                    String time = data.getLastUpated() + "";
                    // Only the first ten characters of the update time are shown, so the value
                    // must have at least ten characters.
                    apk_update_time.setText(time.substring(0, 10));

                    // 游戏更多详情
                    description.setContent(data.getGameDesc());
                    description.setMinVisibleLines(1);
                    description.setContentTextColor(getResources().getColor(R.color.text_color));
                    description.setFoldHint(data.getGameDesc());
                    AppConfig.Log.e(TAG, "详情的长度 = " + data.getGameDesc().length());
                    // Text under 100 characters is shown in full with the more button hidden;
                    // longer text gets an expand hint of its first half, for example 240
                    // characters give a 120-character hint.
                    if (data.getGameDesc().length() < 100) {
                        AppConfig.Log.e(TAG, "太短了 直接全部显示出来");
                        description.setMoreBtnHide();
                        description.setExpandHint(data.getGameDesc());
                    } else {
                        description.setExpandHint(data.getGameDesc().substring(
                                0, data.getGameDesc().length() / 2));
                    }
                    download_num.setText(data.getDownload() + "");
                    requires_android.setText(data.getOsVersion());
                    // Only the value 1 counts as true for both the advert and the in-app purchase
                    // flags; any other value shows the default icon.
                    if (1 == data.getIsAdvert()) {
                        ad_img.setImageResource(R.drawable.ad_img);
                        contains_ads.setVisibility(View.VISIBLE);
                    } else {
                        ad_img.setImageResource(R.drawable.ad_img_default);
                    }
                    if (1 == data.getIsInternalPay()) {
                        shopping_card_img.setImageResource(R.drawable.shoping_img);
                        contains_ads_desc.setVisibility(View.VISIBLE);
                    } else {
                        shopping_card_img.setImageResource(R.drawable.shoping_img_default);
                    }
                    // The joining word between the two notices shows only when both the advert and
                    // the purchase notices are visible.
                    if (contains_ads_desc.getVisibility() == View.VISIBLE &&
                            contains_ads.getVisibility() == View.VISIBLE) {
                        findViewById(R.id.word).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.word).setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // If the image row is already visible, both sections are shown; otherwise the
                    // image row is shown and the text section is hidden.
                    if (more_image.getVisibility() == View.VISIBLE) {
                        more_image.setVisibility(View.VISIBLE);
                        more_desc.setVisibility(View.VISIBLE);
                    } else {
                        more_image.setVisibility(View.VISIBLE);
                        more_desc.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    //刷新再来一次操作
    @Override
    public void onReload() {
        // An empty game id makes retrying pointless, so reload is skipped; otherwise it repeats
        // the same network check as onCreate.
        if (game_id.equals("")) {
            return;
        }
        if (BaseUtils.isNetworkAvalible(App.getInstance())) {
            show_detail();
        } else {
            mTransitionView.loadFail();
        }
    }

    //显示自定义底部 选择框 谷歌 外部下载
    private void showButtomSelectDialog(final GameDetailBean detailBean) {
        // Bottom sheet offering two download routes, built from buttom_select_dialog with a 0.6
        // dim and closing on an outside tap; both buttons close it after acting.
        final BottomDialog mDialog = BottomDialog.create(getSupportFragmentManager());
        mDialog.setViewListener(new BottomDialog.ViewListener() {
            @SuppressLint("WrongViewCast")
            @Override
            public void bindView(View v) {
                TextView googlePlay = (TextView) v.findViewById(R.id.btn_up);
                TextView externalDownload = (TextView) v.findViewById(R.id.btn_down);
                googlePlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the store app is missing, a toast replaces the jump and the dialog
                        // still closes.
                        boolean isHaveGoogle = BaseUtils.isAvilible(GameDetailActivity.this, GOOGLE_PLAY);
                        if (isHaveGoogle) {
                            BaseUtils.launchAppDetail(GameDetailActivity.this,
                                    detailBean.getData().getPkg().trim(), GOOGLE_PLAY);
                        } else {
                            Toast.makeText(GameDetailActivity.this, getResources().getString(R.string.no_install_google), Toast.LENGTH_SHORT).show();
                        }
                        mDialog.dismiss();
                    }
                });
                externalDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The external route opens the APK link from the record in the in-app web
                        // page under the fixed title "NoTitle".
                        Bundle service = new Bundle();
                        service.putString("title", "NoTitle");
                        service.putString("url", detailBean.getData().getApk().trim());
                        go2Activity(GameDetailActivity.this, WebViewActivity.class, service);
                        mDialog.dismiss();
                    }
                });
            }
        }).setLayoutRes(R.layout.buttom_select_dialog)
                .setDimAmount(0.6f)
                .setTag("BottomDialog")
                .setCancelOutside(true)
                .show();
    }

    public void go2Activity(Context context, Class<?> c, Bundle bundle) {
        // A null bundle becomes an empty one so putExtras always receives a bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        Intent intent = new Intent(context, c);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
