/*
 * Shows games of one category, chosen by tapping a chip in the list header, and loads them page by
 * page. initView builds the list and header, wires the chips, and starts the first fetch with the
 * first chip's label as the keyword. Chip clicks, pull-to-refresh, load-more and the
 * TransitionView reload all call searchGameList, sharing page, row and keyWord with it. Chip
 * clicks and refresh reset page to 1 and row to 9 first. searchCount tags each request, so only
 * the newest reply updates the adapter, status view and load-more footer.
 */
package com.calnetec.markets.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.activity.SearchActivity;
import com.calnetec.markets.adapter.GameListAdapter;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.base.BaseFragment;
import com.calnetec.markets.bean.game.GameBean;
import com.calnetec.markets.net.BaseRetrofit;
import com.calnetec.markets.view.ExpandLayout;
import com.calnetec.markets.view.MyListview;
import com.calnetec.markets.view.TransitionView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreContainer;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreHandler;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreListViewContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements TransitionView.OnReloadListener so the status view in the header can ask for the
 * current search to run again.
 */
public class CategoryFragment extends BaseFragment implements TransitionView.OnReloadListener{

    private static final String TAG = CategoryFragment.class.getSimpleName();

    public static final int CategoryFragment_2 = 0x1231;

    private View mRootView;
    /**
     * Status view inside the header; it shows loading, empty and failure states for the current
     * search.
     */
    private TransitionView mTransitionView;
    private MyListview mListView;
    private GameListAdapter mGameListAdapter;
    private View mHeadView;
    private Button topBtn;

    // data
    private int page = 1;
    /**
     * Page size sent with each request; page is 1-based and moves forward only after a successful
     * reply whose total exceeds what the adapter holds.
     */
    private int row = 9;

    private LinearLayout action_type,arcade_type,adventure_type,board_type,card_type,
            casion_type,casual_type,creativity_type,educatinal_type,
            music_type,puzzle_type,racing_type,rpg_type,strategy_type,simulation_type,sport_type,trivia_type,word_type;
    /**
     * Order matches the add calls in findViews, and index 0 must stay action_type for
     * setAllButFirstUnselected.
     */
    private List<LinearLayout> layoutList =  new ArrayList<>();

    private ImageView checkbox;
    private ExpandLayout expand_layout;

    private LoadMoreListViewContainer loadMoreListViewContainer;

    private boolean scrollFlag = false;
    private int lastVisibleItemPosition = 0;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Must be stored first, because initHeadView, initListView and initTopBtn all look up
        // views from it.
        mRootView = view;
        setTitle(getResources().getString(R.string.categories));
        hideTitleLeftBtn();
        setTitleRightClickListener(onClick);

        // Order matters: initHeadView creates mListView and mHeadView, which findViews needs.
        // findViews fills layoutList, which setAllButFirstUnselected walks.
        initHeadView();
        findViews();
        setAllButFirstUnselected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** 设置所有分类 为未选中状态*/
    private void setAllUnselected(){
        // Each chip's first child must be a TextView, or the cast fails; the grey background and
        // grey text mark a chip as unselected.
        for(LinearLayout layout_item: layoutList){
            TextView label  = (TextView)layout_item.getChildAt(0);
            label.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_bg_gray));
            label.setTextColor(getResources().getColor(R.color.gray_9e9e9e));
        }
        AppConfig.Log.e(TAG, "--- setAllUnselected");
    }

    /** 设置除第一个以外的所有分类 为未选中状态*/
    public void setAllButFirstUnselected(){
        // Index 0 is skipped so the first chip, whose label is the initial keyword, keeps its
        // layout-defined look as the default selection.
        for(int i=0;i<layoutList.size();i++){
            if(i!=0) {
                ((TextView) layoutList.get(i).getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_bg_gray));
                ((TextView) layoutList.get(i).getChildAt(0)).setTextColor(getResources().getColor(R.color.gray_9e9e9e));
            }
        }
    }
    /** 初始化 */
    private void initHeadView(){

            mListView =(MyListview)mRootView.findViewById(R.id.list);
            mGameListAdapter = new GameListAdapter(getHoldingActivity());
            mGameListAdapter.setType(Entity.GAMELISTACTIVITY);
            mGameListAdapter.setConverImgShow(false);
        mListView.setAdapter(mGameListAdapter);

            // Inflated with no parent and added as a list header. The chips, checkbox, expand
            // layout and TransitionView all live in it, so they scroll with the list.
            mHeadView = LayoutInflater.from(getHoldingActivity()).inflate(R.layout.category_headview, null);
        mTransitionView =(TransitionView) mHeadView.findViewById(R.id.transition);
        mTransitionView.setOnReloadListener(this);
            mListView.addHeaderView(mHeadView);

        // Shows the back-to-top button only when the list is scrolled far enough down.
        mListView.setOnScrollListener(new MyListview.OnScrollListener() {
            @Override
            public void onMyScroll(int scrollY) {
                AppConfig.Log.e(TAG, "分类 list 第一个位置 =  "+mListView.getFirstVisiblePosition());

                // Header counts as position 0. At first visible position 18 the button appears; at
                // 17 it is hidden again.
                if (mListView.getFirstVisiblePosition() >= 18) {
                    // The listener is registered before initTopBtn assigns topBtn, so a scroll
                    // callback arriving earlier looks the button up itself.
                    if(topBtn ==null) {
                        topBtn = (Button) mRootView.findViewById(R.id.top_btn);
                    }
                    topBtn.setVisibility(View.VISIBLE);
                } else {
                    if(topBtn ==null) {
                        topBtn = (Button) mRootView.findViewById(R.id.top_btn);
                    }
                    topBtn.setVisibility(View.GONE);
                }
            }
        });

    }

    /** 初始化 控件  findViewById */
    private void findViews(){
        action_type = (LinearLayout)mHeadView.findViewById(R.id.action_type);
        action_type.setOnClickListener(onClick);
        // Sets the starting keyword from the first chip's label before initListView runs the first
        // search, so the first page loaded belongs to that chip.
        keyWord = ((TextView)(action_type.getChildAt(0))).getText().toString();
        AppConfig.Log.e(TAG, "keyword = "+keyWord);
        layoutList.add(action_type);

            arcade_type = (LinearLayout)mHeadView.findViewById(R.id.arcade_type);
            arcade_type.setOnClickListener(onClick);
            layoutList.add(arcade_type);

            adventure_type = (LinearLayout)mHeadView.findViewById(R.id.adventure_type);
            adventure_type.setOnClickListener(onClick);
            layoutList.add(adventure_type);

            board_type = (LinearLayout)mHeadView.findViewById(R.id.board_type);
            board_type.setOnClickListener(onClick);
            layoutList.add(board_type);

            card_type = (LinearLayout)mHeadView.findViewById(R.id.card_type);
            card_type.setOnClickListener(onClick);
            layoutList.add(card_type);

            casion_type = (LinearLayout)mHeadView.findViewById(R.id.casion_type);
            casion_type.setOnClickListener(onClick);
            layoutList.add(casion_type);

            casual_type = (LinearLayout)mHeadView.findViewById(R.id.casual_type);
            casual_type.setOnClickListener(onClick);
            layoutList.add(casual_type);

            creativity_type = (LinearLayout)mHeadView.findViewById(R.id.creativity_type);
            creativity_type.setOnClickListener(onClick);
            layoutList.add(creativity_type);

            educatinal_type = (LinearLayout)mHeadView.findViewById(R.id.educatinal_type);
            educatinal_type.setOnClickListener(onClick);
            layoutList.add(educatinal_type);

            music_type = (LinearLayout)mHeadView.findViewById(R.id.music_type);
            music_type.setOnClickListener(onClick);
            layoutList.add(music_type);

            puzzle_type = (LinearLayout)mHeadView.findViewById(R.id.puzzle_type);
            puzzle_type.setOnClickListener(onClick);
            layoutList.add(puzzle_type);

            racing_type = (LinearLayout)mHeadView.findViewById(R.id.racing_type);
            racing_type.setOnClickListener(onClick);
            layoutList.add(racing_type);

            rpg_type = (LinearLayout)mHeadView.findViewById(R.id.rpg_type);
            rpg_type.setOnClickListener(onClick);
            layoutList.add(rpg_type);

            strategy_type = (LinearLayout)mHeadView.findViewById(R.id.strategy_type);
            strategy_type.setOnClickListener(onClick);
            layoutList.add(strategy_type);

            simulation_type = (LinearLayout)mHeadView.findViewById(R.id.simulation_type);
            simulation_type.setOnClickListener(onClick);
            layoutList.add(simulation_type);

            sport_type = (LinearLayout)mHeadView.findViewById(R.id.sport_type);
            sport_type.setOnClickListener(onClick);
            layoutList.add(sport_type);

            trivia_type = (LinearLayout)mHeadView.findViewById(R.id.trivia_type);
            trivia_type.setOnClickListener(onClick);
            layoutList.add(trivia_type);

            word_type = (LinearLayout)mHeadView.findViewById(R.id.word_type);
            word_type.setOnClickListener(onClick);
            layoutList.add(word_type);

        // initListView sends the first request, so it must run after keyWord is set above.
        initListView();

        initExpandView();

        initTopBtn();

    }

    private void setListViewPos(int pos) {
            // Jumps straight to the position and hides the button at once, without waiting for the
            // next scroll callback.
            mListView.setSelection(pos);
            topBtn.setVisibility(View.GONE);
    }

    private void initTopBtn() {
        topBtn = (Button) mRootView.findViewById(R.id.top_btn);
        topBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the header, so this returns to the very top, chips included.
                setListViewPos(0);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.category_fragment;
    }

    /** 初始化 列表 */
    private void initListView(){

        // Wraps the list and drives load-more; its footer gets loadMoreFinish or loadMoreError
        // from searchGameList's callbacks.
        loadMoreListViewContainer = (LoadMoreListViewContainer) mRootView.findViewById(R.id.load_more_list_view);

        loadMoreListViewContainer.setIsHideFooter(true);
        // 设置加载更多的支持view
        loadMoreListViewContainer.useDefaultFooter();

        // 自动加载更多支持
        loadMoreListViewContainer.setAutoLoadMore(true);

        // Fires when the list nears its end and requests the page that the last successful reply
        // set, keeping the current keyWord.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                AppConfig.Log.e(TAG, "加载更多");

                searchGameList();
            }
        });

        // Pull-to-refresh frame around the list; the refresh flow is in the handler below.
        final PtrClassicFrameLayout ptrFrameLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.refreshView_share);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        // 下拉刷新时的回调
        ptrFrameLayout.setPtrHandler(new PtrHandler() {

            /** 定义是否下拉刷新*/
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean canScrollUp;
                //判断版本
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (mListView.getChildCount() > 0) {
                        boolean isFirstItemVisible = mListView.getFirstVisiblePosition() == 0;
                        int topOfFirstItem = mListView.getChildAt(0).getTop();
                        int topOfContainer = mListView.getPaddingTop();
                        canScrollUp = !isFirstItemVisible || topOfFirstItem < topOfContainer;
                    } else {
                        canScrollUp = false;
                    }
                } else {
                    // A direction of -1 asks whether the list can still scroll toward its top.
                    canScrollUp = mListView.canScrollVertically(-1);
                }

                // Refresh may start only when the list is already at its top. Otherwise the
                // gesture scrolls the list.
                return !canScrollUp;
            }

            /** 开始下拉刷新 */
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After 1500 ms the spinner is closed, and only then are the adapter and paging
                // reset and page 1 requested again.
                ptrFrameLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ptrFrameLayout.refreshComplete();
                        AppConfig.Log.e(TAG, "下拉刷新");

                        if(mGameListAdapter!=null) {
                            // Cleared before fetching so page 1 does not stack onto rows already
                            // shown.
                            mGameListAdapter.clearData();
                        }
                        page = 1;
                        row = 9;
                        searchGameList();

                    }
                }, 1500);
            }


        });

        searchGameList();

    }

    /**
     * Static form of the top-of-content check. It returns true for a non-ViewGroup or an empty
     * ViewGroup. It returns false for an AbsListView whose first visible position is past 0.
     * Otherwise it tests the scroll position.
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {

        if (content instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) content;
            final int childCount = viewGroup.getChildCount();

            if (0 != childCount) {
                if (viewGroup instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) viewGroup;
                    final int pos = absListView.getFirstVisiblePosition();
                    // Example: with the third row first on screen, pos is 2 and pulling down is
                    // refused at once.
                    if (pos > 0) {
                        return false;
                    }
                }

                // On newer platforms one canScrollVertically(-1) check settles it for any view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    return !content.canScrollVertically(-1);
                } else if (viewGroup instanceof ScrollView || viewGroup instanceof AbsListView) {
                    return viewGroup.getScrollY() == 0;
                } else {
                    // For other layouts the first child must sit exactly at the top padding plus
                    // its top margin. A child 10 pixels lower returns false.
                    final View child = viewGroup.getChildAt(0);
                    final ViewGroup.LayoutParams lp = child.getLayoutParams();
                    final int top = child.getTop();
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                        return top == viewGroup.getPaddingTop() + mlp.topMargin;
                    } else {
                        return top == viewGroup.getPaddingTop();
                    }
                }
            }
        }

        return true;
    }

    public void initExpandView(){
        checkbox = (ImageView)mHeadView.findViewById(R.id.checkbox);
        checkbox.setOnClickListener(onClick);

        expand_layout =(ExpandLayout)mHeadView.findViewById(R.id.expand_layout);
        // Passes 180 as ExpandLayout's retract height, then sets its starting state with
        // initExpand(true).
        expand_layout.setRetractHeight(180);
        expand_layout.initExpand(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // TAG is the simple class name, so the screen is reported to Analytics as
        // "Image~CategoryFragment".
        App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG);
        App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Tracks the expand toggle; false at start, so the first tap sets the ic_hide icon.
     */
    boolean isHide = false;
    /**
     * Shared by the title right button, the checkbox and every chip. The id switch handles the
     * non-chip views, and the LinearLayout test below handles chips.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.checkbox:
                    isHide = !isHide;
                    if(isHide){
                        checkbox.setImageResource(R.drawable.ic_hide);
                    }else{
                        checkbox.setImageResource(R.drawable.ic_show);
                    }
                    // The icon swaps on every tap, paired with toggleExpand, so icon and panel
                    // move together from their starting state.
                    expand_layout.toggleExpand();
                    break;
                case R.id.ll_search_img:
                    launcherActivity(SearchActivity.class);
                    break;
                default:
            }

            // 判断 是否为 分类
            if(v instanceof LinearLayout){
                setAllUnselected();
                if(mGameListAdapter!=null) {
                    mGameListAdapter.clearData();
                    // Shows the status view while the new category loads.
                    mTransitionView.show();
                }
                page = 1;
                row = 9;
                // Every listed id reads the same first-child label. A LinearLayout with an
                // unlisted id keeps the previous keyWord but is still reloaded and highlighted.
                switch(v.getId()){
                    case R.id.action_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.arcade_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.adventure_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.board_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.card_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.casion_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.casual_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.creativity_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.educatinal_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.music_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.puzzle_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.racing_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.rpg_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.strategy_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.simulation_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.sport_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.trivia_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                    case R.id.word_type:
                        keyWord = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
                        break;
                }
                // The search starts before the clicked chip is highlighted. setAllUnselected has
                // already greyed every chip, so only this one ends up blue.
                searchGameList();

                ((TextView)((LinearLayout)v).getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.category_bg_blue));
                ((TextView)((LinearLayout)v).getChildAt(0)).setTextColor(getResources().getColor(R.color.white));


            }
        }
    };

    /** 关于 search 网络访问相关 */
    private String keyWord = "";
    /** Counts the searches sent; a reply to any but the latest is dropped. */
    private int searchCount = 0;

    /**
     * Sends one catalog request for the current keyWord, page and row. Its callbacks fill the
     * adapter, advance page and set the status view and load-more footer.
     */
    private void searchGameList() {
        AppConfig.Log.e(TAG, "搜索的  key = " +keyWord);
        String key = null;
        try {
            key = URLEncoder.encode(keyWord, "utf-8");
        }catch(UnsupportedEncodingException e){

            e.printStackTrace();
        }
        AppConfig.Log.e(TAG, "*-*-*-*-*-* 编码后 key --- = " +key);

        // The number is captured when the request is sent. A later chip click, refresh or
        // load-more raises searchCount, so this request's callbacks return early.
        final int search = ++searchCount;
        BaseRetrofit.getCatalog(keyWord, page, row, new Callback<GameBean>() {
            @Override
            public void onResponse(Call<GameBean> call, Response<GameBean> response) {
                if (search != searchCount) {
                    return;
                }

                AppConfig.Log.e(TAG, "关键字搜索结果 - url = " + call.request().url());

                if(response.isSuccess()) {

                    GameBean gameBean = response.body();

                    AppConfig.Log.e(TAG, "  data-*-*- -size = " + gameBean.getData().size());

                    if (response.body().getCode() == Entity.Succeed) {

                        // Fresh data goes to the adapter before the empty check, so the list and
                        // the status view stay in step.
                        mGameListAdapter.setData(gameBean.getData());

                        // An empty first page shows the no-games message. An empty later page
                        // means paging just ran out, so the status view only ends loading.
                        if (gameBean.getData().size() <= 0) {
                                if (page == 1) {
                                    mTransitionView.show();
                                    mTransitionView.emptyView();
                                    mTransitionView.setEmptyText(getResources().getString(R.string.no_games), "");
                                }else{
                                    mTransitionView.loadSuccess();
                                }
                        }else{
                                mTransitionView.loadSuccess();
                            }
                    } else {
                        // A reply with a non-success code shows the failure state whatever the
                        // page.
                        mTransitionView.show();
                        mTransitionView.loadFail();
                    }

                    // Example: server total 20, adapter holds 9, so page goes from 1 to 2 and
                    // load-more stays open. Once the adapter reaches 20, the other branch closes
                    // it.
                    if (mGameListAdapter.getTotalSize() < response.body().getTotal()) {
                        page = page + 1;
                        loadMoreListViewContainer.loadMoreFinish(false, true);
                    } else {
                        loadMoreListViewContainer.loadMoreFinish(false, false);
                    }
                }else if (page > 1) {
                    loadMoreListViewContainer.loadMoreError(0, App.getInstance().getString(R.string.network_error));
                }else{
                    mTransitionView.show();
                    mTransitionView.loadFail();
                }
            }

            @Override
            public void onFailure(Call<GameBean> call, Throwable t) {
                // Logged before the stale check, so failures of superseded requests still appear
                // in the log.
                AppConfig.Log.e(TAG, "关键字搜索结果 onFailure - url = " + call.request().url());
                if (search != searchCount) {
                    return;
                }
                // Same split as the HTTP error path: later pages report through the footer and
                // page 1 through the status view.
                if (page > 1) {
                    loadMoreListViewContainer.loadMoreError(0, App.getInstance().getString(R.string.network_error));
                } else {
                    mTransitionView.show();
                    mTransitionView.loadFail();
                }

            }

        });

    }

    @Override
    public void onReload() {
        // Retries with the unchanged keyWord, page and row, so a failed later page is asked for
        // again rather than restarting at page 1.
        searchGameList();
    }
}
