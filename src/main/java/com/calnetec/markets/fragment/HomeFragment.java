/*
 * Builds the game-center home screen. It is a list whose header holds an auto-playing banner and a
 * horizontal strip of hot games, followed by a paged vertical game list with pull-to-refresh and
 * load-more. initView builds the header views first and then the list, and each section sends its
 * own Retrofit request whose callback fills that section. Tapping a list row starts, pauses,
 * installs or uninstalls a download depending on the row's status code. A local broadcast
 * receiver, registered from onResume to onPause, writes download progress back into the clicked
 * list and patches visible rows in place.
 */
package com.calnetec.markets.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.AppInfo;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.activity.GameDetailActivity;
import com.calnetec.markets.activity.HTMLActivity;
import com.calnetec.markets.activity.HotGameActivity;
import com.calnetec.markets.activity.SearchActivity;
import com.calnetec.markets.adapter.GameListAdapter;
import com.calnetec.markets.adapter.HorizontalScrollViewAdapter;
import com.calnetec.markets.api.ApiHListData;
import com.calnetec.markets.api.ApiVListData;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.app.AppToast;
import com.calnetec.markets.base.BaseFragment;
import com.calnetec.markets.bean.banner.BannerBean;
import com.calnetec.markets.bean.game.GameBean;
import com.calnetec.markets.listener.OnItemClickListener;
import com.calnetec.markets.net.BaseRetrofit;
import com.calnetec.markets.service.DownloadService;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.utils.Utils;
import com.calnetec.markets.view.BannerImageLoader;
import com.calnetec.markets.view.HorizontalScrollViews;
import com.calnetec.markets.view.MyListview;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreContainer;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreHandler;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreListViewContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//首页
public class HomeFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener<AppInfo> {
    /**
     * Used as the log tag and to build the analytics screen name in onResume.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * A new receiver is created on each onResume and unregistered on onPause, so download updates
     * reach the list only while the fragment is resumed.
     */
    private DownloadReceiver mReceiver;
    private MyListview mListView;
    private ImageView mSearchImg;
    private Banner mBanner;
    /**
     * Set in initView before any init step runs, because every view lookup below starts from it.
     */
    private View mRootView;
    /**
     * Inflated in initViews and later added as the list header; the banner, the horizontal strip
     * and the "more" link are all looked up in it, so initViews must run before initBanner, initHL
     * and initList.
     */
    private View mHeadView;
    private HorizontalScrollViews horizontalScrollView;
    private HorizontalScrollViewAdapter horizontalScrollViewAdapter;
    /**
     * The list passed with the most recent row click; it stays null until a row is clicked, and
     * DownloadReceiver indexes into it by the broadcast's position.
     */
    private List<AppInfo> mAppInfos;
    private TextView more;
    private GameListAdapter mGameListAdapter;
    /**
     * Fetched from the application in each onResume rather than once.
     */
    Tracker mTracker;
    /**
     * Next page to request; reset to 1 by pull-to-refresh and advanced only when the server total
     * exceeds what the adapter holds.
     */
    private int page = 1; // 第一页开始
    /**
     * Page size sent with every vertical-list request.
     */
    private int row = 9; // 每页显示个数
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private Button topBtn;
    /**
     * Banner image URLs, cleared and rebuilt on every banner response so a refresh does not append
     * duplicates.
     */
    private List<String> urlList = new ArrayList<>();
    private List<String> mDatas;

    @Override
    public void onResume() {
        super.onResume();
        //注册广播
        register();

        // The screen name sent is "Image~" plus the class simple name, giving
        // "Image~HomeFragment".
        mTracker = App.getInstance().getDefaultTracker();
        // [START screen_view_hit]
        mTracker.setScreenName("Image~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        this.mRootView = rootView;
        hideTitleLeftBtn();
        setTitle(getResources().getString(R.string.game_center));
        // Order matters: initViews creates mHeadView, which initBanner and initHL fill and
        // initList finally attaches as the list header.
        initViews();
        initBanner();
        initHL();
        initList();

        initTopBtn();
    }

    private void initTopBtn() {
        // top 按钮
        topBtn = (Button) mRootView.findViewById(R.id.top_btn);
        topBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the header view, so this scrolls to the banner rather than to the
                // first game row.
                setListViewPos(0);
            }
        });
    }

    /**
     * 设置list 位置
     *
     * @param position list 位置
     */
    private void setListViewPos(int position) {
        // 第一个可视的位置
        mListView.setSelection(position);
        // The button is hidden at once after the jump instead of waiting for the next scroll
        // callback.
        topBtn.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initList() {
        mListView = (MyListview) mRootView.findViewById(R.id.list);

        mGameListAdapter = new GameListAdapter(getActivity());
        mListView.setAdapter(mGameListAdapter);
        // Row clicks are routed to this fragment's onItemClick, which picks the download action.
        mGameListAdapter.setOnItemClickListener(this);


        // Sets up the load-more container and the refresh layout and sends the first page request.
        initListView();

        // The header takes list position 0, so a game's list position is its adapter position plus
        // one; isCurrentListViewItemVisible and getViewHolder correct for this with
        // getHeaderViewsCount.
        mListView.addHeaderView(mHeadView);
        mListView.setOnScrollListener(new MyListview.OnScrollListener() {
            @Override
            public void onMyScroll(int scrollY) {
                // The threshold counts the header row, so the button appears once list position 18
                // (the 18th game row, adapter index 17) is the first row on screen.
                if (mListView.getFirstVisiblePosition() >= 18) {
                    // Looked up again if still null, so the listener works even if it fires before
                    // initTopBtn has run.
                    if (topBtn == null) {
                        topBtn = (Button) mRootView.findViewById(R.id.top_btn);
                    }
                    topBtn.setVisibility(View.VISIBLE);
                } else {
                    if (topBtn == null) {
                        topBtn = (Button) mRootView.findViewById(R.id.top_btn);
                    }
                    topBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initListView() {

        loadMoreListViewContainer = (LoadMoreListViewContainer) mRootView.findViewById(R.id.load_more_list_view);

        // 是否显示尾部
        loadMoreListViewContainer.setIsHideFooter(true);

        // use default footer
        loadMoreListViewContainer.useDefaultFooter();

        // auto load more
        loadMoreListViewContainer.setAutoLoadMore(true);

        // Each load-more asks for the page currently held in page; the response callback decides
        // whether to advance it.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                AppConfig.Log.e(TAG, "加载更多");
                onVListRequest();
            }
        });
        final PtrClassicFrameLayout ptrFrameLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.refreshView_share);

        // Ties the pull header's last-update time to this fragment.
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After a 1.5 second delay the header is closed first and then all three sections
                // are reloaded; page is reset and the adapter cleared so page 1 replaces the old
                // rows instead of following them.
                ptrFrameLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ptrFrameLayout.refreshComplete();
                        AppConfig.Log.e(TAG, "下拉刷新");
                        page = 1;
                        mGameListAdapter.clearData();
                        onBannerRequest();
                        onHListRequest();
                        onVListRequest();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 列表已在顶部时才允许下拉刷新
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Below API 14, the list counts as at the top when it has no children, or when
                    // its first visible row is 0 and that row's top is not above the list's top
                    // padding.
                    return !(mListView.getChildCount() > 0
                            && (mListView.getFirstVisiblePosition() > 0 || mListView.getChildAt(0)
                            .getTop() < mListView.getPaddingTop()));
                } else {
                    // canScrollVertically(-1) is false only when the list cannot scroll further
                    // up, that is, when it is at the top.
                    return !mListView.canScrollVertically(-1);
                }
            }
        });

        // Initial page request, sent once during set-up with page still 1.
        onVListRequest();
    }

    private void onVListRequest() {
        ApiVListData apiListData = BaseRetrofit.getHome_V_ListData();

        // Sends the current page, the page size, and the app's language and channel.
        Call<GameBean> homegamList = apiListData.getHomeListData(page, row, App.lang, App.Channel);
        homegamList.enqueue(new Callback<GameBean>() {
            @Override
            public void onResponse(Call<GameBean> call, Response<GameBean> response) {

                Log.e(TAG, "首页 游戏列表 onResponse url = " + call.request().url());
                try {
                    // A non-success HTTP status goes to the else branch, which shows a network
                    // error on the load-more footer.
                    if (response.isSuccess()) {
                        List<AppInfo> datas = response.body().getData();
                        if (response.body() == null) {
                            return;
                        }
                        // Rows are handed to the adapter only when the body code equals
                        // Entity.Succeed; the paging check below still runs either way.
                        if (response.body().getCode() == Entity.Succeed) {
                            mGameListAdapter.setData(datas);
                        }

                        // Example with a server total of 20 and pages of 9: after the first page
                        // the adapter holds 9, so page becomes 2; after 18 it becomes 3; after 20
                        // nothing more is requested.
                        if (mGameListAdapter.getTotalSize() < response.body().getTotal()) {
                            page++;
                            // The second argument tells the container whether more pages remain,
                            // which keeps or stops automatic load-more.
                            loadMoreListViewContainer.loadMoreFinish(false, true);
                        } else {
                            loadMoreListViewContainer.loadMoreFinish(false, false);
                        }
                    } else {
                        // Error code 0 with a localized network-error message, shown on the footer
                        // so the user can retry.
                        loadMoreListViewContainer.loadMoreError(0, App.getInstance().getString(R.string.network_error));
                    }
                } catch (NullPointerException e) {
                    // 返回数据不完整时忽略
                }

            }

            // On a failure the list keeps what it already shows and the load-more footer offers
            // another try.
            @Override
            public void onFailure(Call<GameBean> call, Throwable t) {
                loadMoreListViewContainer.loadMoreError(0, App.getInstance().getString(R.string.network_error));
            }
        });
    }

    private void initViews() {
        // Inflated without a parent so it can be attached to the list as a header.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.home_head, null);
        // The search icon lives in the fragment's root layout, not in the list header.
        mSearchImg = (ImageView) mRootView.findViewById(R.id.ll_search_img);
        mSearchImg.setOnClickListener(this);

        more = (TextView) mHeadView.findViewById(R.id.more);
        more.setOnClickListener(this);
    }

    /**
     * 初始化banner组件
     */
    private void initBanner() {
        mBanner = (Banner) mHeadView.findViewById(R.id.banner);
        // 设置轮播时间
        mBanner.setDelayTime(Entity.DelayTime);
        //设置banner样式
        mBanner.setBannerAnimation(Transformer.Tablet);
        //设置图片加载器
        mBanner.setImageLoader(new BannerImageLoader());

        // First banner request; pull-to-refresh calls the same method again.
        onBannerRequest();
    }

    private void onBannerRequest() {

        BaseRetrofit.getBannerData(new Callback<BannerBean>() {
            @Override
            public void onResponse(Call<BannerBean> call, Response<BannerBean> response) {

                Log.e(TAG, "首页 banner onResponse url = " + call.request().url());

                try {
                    if (response.isSuccess()) {
                        if (response.body() == null)
                            return;
                        // Kept final because the click listener below reads the item at the tapped
                        // position from this same list.
                        final ArrayList<com.calnetec.markets.bean.banner.Banner> datas = response.body().getData().getBanner();
                        urlList.clear();
                        for (int i = 0; i < datas.size(); i++) {
                            // Each cover path is appended to a fixed base URL, so a cover of
                            // "a.png" becomes that base followed by "a.png".
                            urlList.add("http://api.gamestore.example/" + datas.get(i).getCover());
                        }

                        mBanner.setImages(urlList);
                        //设置banner样式
                        mBanner.setBannerAnimation(Transformer.Tablet);
                        //设置点击事件
                        mBanner.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                // Items with a non-empty html_url open HTMLActivity with the url,
                                // game name and game id; items without one open
                                // GameDetailActivity.
                                if (!datas.get(position).getHtml_url().equals("")) {
                                    Intent intent = new Intent(App.getInstance(), HTMLActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", datas.get(position).getHtml_url());
                                    bundle.putString("gameName", datas.get(position).getGameName());
                                    bundle.putInt("gameId", datas.get(position).getGameId());
                                    intent.putExtras(bundle);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Banner clicks set Moduler_Banner and horizontal-list clicks
                                    // Moduler_HotGame when opening HTMLActivity.
                                    App.mCurrentModuler = Entity.Moduler_Banner;
                                    getHoldingActivity().startActivity(intent);
                                } else if (!TextUtils.isEmpty(datas.get(position).getHtml_url())) {
                                    Intent intent = new Intent(App.getInstance(), HTMLActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", datas.get(position).getHtml_url());
                                    bundle.putString("gameName", datas.get(position).getGameName());
                                    bundle.putInt("gameId", datas.get(position).getGameId());
                                    intent.putExtras(bundle);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    App.mCurrentModuler = Entity.Moduler_Banner;
                                    getHoldingActivity().startActivity(intent);
                                } else {
                                    // The detail screen receives the game id as a string extra
                                    // named game_id, so the int is turned into text here.
                                    String game_id = datas.get(position).getGameId() + "";
                                    AppConfig.Log.e(TAG, "gameid = " + game_id);
                                    Intent intent = new Intent(getHoldingActivity(), GameDetailActivity.class);
                                    intent.putExtra("game_id", game_id);
                                    intent.putExtra("gameName", datas.get(position).getGameName());
                                    getHoldingActivity().startActivity(intent);
                                }

                            }
                        });
                        // Started only after the images and click listener are set, so the first
                        // shown page already responds to taps.
                        mBanner.start();
                    }
                } catch (NullPointerException e) {
                    // 返回数据不完整时忽略
                }
            }

            // On failure the banner keeps whatever images it already shows.
            @Override
            public void onFailure(Call<BannerBean> call, Throwable t) {
            }
        });
    }

    // 横向listview
    private void initHL() {
        horizontalScrollView = (HorizontalScrollViews) mHeadView.findViewById(R.id.horizontal_scroll_view);
        horizontalScrollView.setHorizontalOnItemClickListener(new HorizontalScrollViews.HorizontalOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppConfig.Log.e(TAG, "position = " + position);

                // Routing matches the banner: a non-empty html_url opens HTMLActivity, otherwise
                // the game detail screen opens with the id as a string.
                if (!horizontalScrollViewAdapter.getItem(position).getHtml_url().equals("")) {
                    Intent intent = new Intent(App.getInstance(), HTMLActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", horizontalScrollViewAdapter.getItem(position).getHtml_url());
                    bundle.putString("gameName", horizontalScrollViewAdapter.getItem(position).getGameName());
                    bundle.putInt("gameId", horizontalScrollViewAdapter.getItem(position).getGameId());
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    App.mCurrentModuler = Entity.Moduler_HotGame;
                } else if (!TextUtils.isEmpty(horizontalScrollViewAdapter.getItem(position).getHtml_url())) {
                    Intent intent = new Intent(App.getInstance(), HTMLActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", horizontalScrollViewAdapter.getItem(position).getHtml_url());
                    bundle.putString("gameName", horizontalScrollViewAdapter.getItem(position).getGameName());
                    bundle.putInt("gameId", horizontalScrollViewAdapter.getItem(position).getGameId());
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    App.mCurrentModuler = Entity.Moduler_HotGame;
                } else {
                    // Text form of the id because the detail screen reads game_id as a string
                    // extra.
                    String game_id = horizontalScrollViewAdapter.getItem(position).getGameId() + "";
                    AppConfig.Log.e(TAG, "gameid = " + game_id);
                    Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                    intent.putExtra("game_id", game_id);
                    intent.putExtra("gameName", horizontalScrollViewAdapter.getItem(position).getGameName());
                    getActivity().startActivity(intent);
                }

            }

        });

        // First strip request; pull-to-refresh calls it again.
        onHListRequest();
    }

    private void onHListRequest() {
        ApiHListData apiListData = BaseRetrofit.getHome_H_ListData();
        // Unlike the vertical list, this request is not paged; it sends only the language and
        // channel.
        Call<GameBean> bean = apiListData.getHotList(App.lang, App.Channel);
        bean.enqueue(new Callback<GameBean>() {
            @Override
            public void onResponse(Call<GameBean> call, Response<GameBean> response) {

                Log.e(TAG, "首页 横向listview onResponse url = " + call.request().url());

                try {
                    if (response.isSuccess()) {
                        if (response.body() == null)
                            return;
                        GameBean gameBean = response.body();
                        if (gameBean.getCode() == Entity.Succeed) {
                            // The list used by DownloadReceiver is not replaced here.
                            List<AppInfo> appInfos = gameBean.getData();
                            // A new adapter is built on every successful response, replacing the
                            // strip's contents, and item clicks above read from whichever adapter
                            // is current.
                            horizontalScrollViewAdapter = new HorizontalScrollViewAdapter(getActivity(), appInfos);
                            horizontalScrollView.initDatas(horizontalScrollViewAdapter);
                        }

                    }
                } catch (NullPointerException e) {
                    // 返回数据不完整时忽略
                }
            }

            // On failure the strip keeps its previous contents.
            @Override
            public void onFailure(Call<GameBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        //开始滚动
        mBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束滚动
        mBanner.stopAutoPlay();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    public void onClick(View view) {
        // Header and root-view clicks: the search icon opens search, and "more" opens the full
        // hot-game list.
        switch (view.getId()) {
            case R.id.ll_search_img:
                launcherActivity(SearchActivity.class);
                break;
            case R.id.more:
                launcherActivity(HotGameActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, AppInfo entity, List<AppInfo> appInfos) {
        // Saved so DownloadReceiver can map a broadcast's position back to an item of this same
        // list.
        this.mAppInfos = appInfos;
        AppToast.showToast("position = " + position + mGameListAdapter.getItem(position).toString());
        // Status 3 or 1 pauses, 6 installs, 7 uninstalls, and every other status starts a
        // download.
        if (entity.getStatus() == 3 || entity.getStatus() == 1) {
            // The apk string serves as the download tag, the same value passed to download for
            // that row.
            pause(entity.getApk());
        } else if (entity.getStatus() == 6) {
            install(entity);
        } else if (entity.getStatus() == 7) {
            unInstall(entity);
        } else {
            // The receiver treats the broadcast's extra_position as an index into mAppInfos, so
            // this position must refer to the list saved above.
            download(position, entity.getApk(), entity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //注销广播
        unRegister();
    }

    private void register() {
        mReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the one DownloadReceiver checks, or updates are ignored.
        intentFilter.addAction("com.aspsine.multithreaddownload.demo:action_download_broad_cast");
        //注册广播
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);
    }

    private void unRegister() {
        // Skips unregistering when no receiver has been created.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        }
    }

    private void download(int position, String tag, AppInfo entity) {
        DownloadService.intentDownload(getActivity(), position, tag, entity);
    }

    private void pause(String tag) {
        DownloadService.intentPause(getActivity(), tag);
    }

    private void pauseAll() {
        DownloadService.intentPauseAll(getActivity());
    }

    private void install(AppInfo entity) {
        // Installs from the download directory using the item name plus ".apk", the same path the
        // receiver checks when status 6 arrives.
        Utils.installApp(getActivity(), new File(BaseUtils.getDownLoadFileDir(), entity.getName() + ".apk"));
    }

    private void unInstall(AppInfo entity) {
        // Uses the package name that the receiver fills in from the downloaded APK when status 6
        // arrives.
        Utils.unInstallApp(getActivity(), entity.getPackageName());
    }

    /**
     * Copies download state from each broadcast into the matching item of mAppInfos and, when that
     * row is on screen, updates its button text and progress bar directly through the row's
     * ViewHolder.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.aspsine.multithreaddownload.demo:action_download_broad_cast")) {
                // -1 marks a missing position. Broadcasts without a position or an app info, before
                // any row was clicked here, or for a row the list no longer holds, are ignored.
                int position = intent.getIntExtra("extra_position", -1);
                AppInfo tmpInfo = (AppInfo) intent.getSerializableExtra("extra_app_info");
                if (tmpInfo != null && position != -1 && mAppInfos != null && position < mAppInfos.size()) {
                    // The stored item is changed in place, so the new status and progress stay
                    // with the item even when its row is off screen.
                    AppInfo appInfo = mAppInfos.get(position);
                    int status = tmpInfo.getStatus();
                    // Cases 0, 3 and 6 copy progress and per-size text, cases 1 and 4 copy only
                    // the status, case 5 clears the per-size text, and other codes change nothing.
                    switch (status) {
                        case 0:
                            appInfo.setStatus(0);
                            appInfo.setProgress(tmpInfo.getProgress());
                            appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                            // Only on-screen rows have a view to patch; off-screen rows pick up
                            // the new values from the item when they are next drawn.
                            if (isCurrentListViewItemVisible(position)) {
                                GameListAdapter.ViewHolder holder = getViewHolder(position);
                                holder.processButton.setText(appInfo.getButtonText());
                                holder.progressBar.setProgress(appInfo.getProgress());
                            }
                            break;
                        case 1:
                            appInfo.setStatus(1);
                            if (isCurrentListViewItemVisible(position)) {
                                GameListAdapter.ViewHolder holder = getViewHolder(position);
                                holder.processButton.setText(appInfo.getButtonText());
                            }
                            break;
                        case 3:
                            appInfo.setStatus(3);
                            appInfo.setProgress(tmpInfo.getProgress());
                            appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                            if (isCurrentListViewItemVisible(position)) {
                                GameListAdapter.ViewHolder holder = getViewHolder(position);
                                holder.progressBar.setProgress(appInfo.getProgress());
                                holder.processButton.setText(appInfo.getButtonText());
                            }
                            break;
                        case 4:
                            appInfo.setStatus(4);
                            if (isCurrentListViewItemVisible(position)) {
                                GameListAdapter.ViewHolder holder = getViewHolder(position);
                                holder.processButton.setText(appInfo.getButtonText());
                            }
                            break;
                        case 5:
                            appInfo.setStatus(5);
                            // Clearing the per-size text keeps a stale speed or size string from
                            // staying on the button.
                            appInfo.setDownloadPerSize("");
                            if (isCurrentListViewItemVisible(position)) {
                                GameListAdapter.ViewHolder holder = getViewHolder(position);
                                holder.processButton.setText(appInfo.getButtonText());
                            }
                            break;
                        case 6:
                            appInfo.setStatus(6);
                            appInfo.setProgress(tmpInfo.getProgress());
                            appInfo.setDownloadPerSize(tmpInfo.getDownloadPerSize());
                            //判断应用是否已安装
                            File file = new File(BaseUtils.getDownLoadFileDir(), appInfo.getName() + ".apk");
                            if (file.isFile() && file.exists()) {
                                //得到apk包名
                                String apkPackage = Utils.getApkFilePackage(getActivity(), file);
                                appInfo.setPackageName(apkPackage);
                                // If the APK's package is already installed, the status moves on
                                // to 7, so the next tap on the row uninstalls instead of
                                // installing.
                                if (Utils.isAppInstalled(getActivity(), apkPackage)) {
                                    appInfo.setStatus(7);
                                }
                            }
                            if (isCurrentListViewItemVisible(position)) {
                                GameListAdapter.ViewHolder holder = getViewHolder(position);
                                holder.processButton.setText(appInfo.getButtonText());
                                holder.progressBar.setProgress(appInfo.getProgress());
                            }

                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 判断当前list显示的item
     */
    private boolean isCurrentListViewItemVisible(int position) {
        // Turns an adapter position into a list position by adding the header count; with one
        // header, item 4 becomes 5 and is visible when first ≤ 5 ≤ last.
        position += mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        return position >= first && position <= last;
    }

    /**
     * Only on-screen rows have child views, so the child index is the row's list position (the
     * adapter position after the header) minus the first visible position. With one header and
     * first visible 5, position 7 maps to child 3. Callers check isCurrentListViewItemVisible
     * first, because getChildAt returns null outside that range.
     */
    private GameListAdapter.ViewHolder getViewHolder(int position) {
        position += mListView.getHeaderViewsCount();
        int firstPosition = mListView.getFirstVisiblePosition();
        int childPosition = position - firstPosition;
        View view = mListView.getChildAt(childPosition);
        return (GameListAdapter.ViewHolder) view.getTag();
    }

}
