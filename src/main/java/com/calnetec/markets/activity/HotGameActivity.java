/*
 * Shows a paged list of hot games fetched from a remote API, nine rows per request, with
 * pull-to-refresh, automatic load-more at the list bottom and a button that jumps back to the top.
 * Every load path (first open, scrolling to the end, pulling down, or tapping reload on the
 * transition view) ends in onVListRequest, which reads the shared page counter and advances it
 * only when the server reports more items than the adapter holds. Refresh and reload reset page to
 * 1 and clear the adapter before requesting. The transition view covers the list for first-page
 * loading, empty and failure states, while later-page failures go to the load-more footer.
 */
package com.calnetec.markets.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.calnetec.markets.App;
import com.calnetec.markets.Entity.AppInfo;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.adapter.GameListAdapter;
import com.calnetec.markets.api.ApiVListData;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.base.BaseActivity;
import com.calnetec.markets.bean.game.GameBean;
import com.calnetec.markets.listener.OnItemClickListener;
import com.calnetec.markets.net.BaseRetrofit;
import com.calnetec.markets.view.MyListview;
import com.calnetec.markets.view.TransitionView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreContainer;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreHandler;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreListViewContainer;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotGameActivity extends BaseActivity implements View.OnClickListener, TransitionView.OnReloadListener, OnItemClickListener {

	private static final String TAG = HotGameActivity.class.getSimpleName();

	// *|* def Data
	private int page = 1;
	/**
	 * Page size sent to the API.
	 */
	private int row = 9;

	// *|* def View
	private MyListview mListView;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private TransitionView mTransitionView;
	private Button topBtn;

	// *|* def Adapter
	private GameListAdapter mGameListAdapter;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_hot_game;
	}

	@Override
	protected void initView() {
		setTitle(getResources().getString(R.string.hot_games));
		// Also set again in onResume, so the module marker is restored when returning to this
		// screen.
		App.mCurrentModuler = Entity.Moduler_GameList;
		setTitleLeftBackClickListener(this);
		setTitleRightClickListener(this);
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.mCurrentModuler = Entity.Moduler_GameList;
		App.getInstance().getDefaultTracker().setScreenName("Image~" + TAG);
		App.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void findViews() {
		// 初始化数据源
		mGameListAdapter = new GameListAdapter(this);
		mGameListAdapter.setType(Entity.GAMELISTACTIVITY);
		// 初始化ListView
		mListView = (MyListview) findViewById(R.id.list);
		mListView.setAdapter(mGameListAdapter);
		mGameListAdapter.setOnItemClickListener(this);
		// 无数据转场页面
		mTransitionView = (TransitionView) findViewById(R.id.transition);
		mTransitionView.setOnReloadListener(this);
		initTopBtn();
		initListView();
		mListView.setOnScrollListener(new MyListview.OnScrollListener() {
			@Override
			public void onMyScroll(int scrollY) {
				// The top button appears once the first visible row index is 18 or more and hides
				// again above that. The button is looked up again here if the field is still null.
				if (mListView.getFirstVisiblePosition() >= 18) {
					if (topBtn == null) {
						topBtn = (Button) findViewById(R.id.top_btn);
					}
					topBtn.setVisibility(View.VISIBLE);
				} else {
					if (topBtn == null) {
						topBtn = (Button) findViewById(R.id.top_btn);
					}
					topBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	private void setListViewPos(int pos) {
		mListView.setSelection(pos);
		// Hidden right away instead of waiting for the next scroll callback.
		topBtn.setVisibility(View.GONE);
	}

	private void initTopBtn() {
		topBtn = (Button) findViewById(R.id.top_btn);
		topBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setListViewPos(0);
			}
		});
	}

	private void initListView() {
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view);
		// With auto load-more on, reaching the list end calls onLoadMore, which requests the
		// current page value; that value was already advanced by the previous response.
		loadMoreListViewContainer.setIsHideFooter(true);
		loadMoreListViewContainer.useDefaultFooter();
		loadMoreListViewContainer.setAutoLoadMore(true);
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				AppConfig.Log.e(TAG, "加载更多");
				onVListRequest();
			}
		});
		/**
		 * 下拉刷新框架
		 */
		final PtrClassicFrameLayout ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshView_share);
		ptrFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the list cannot scroll further up, meaning it is at
				// its top. Before Ice Cream Sandwich this is worked out by hand. Example: first
				// visible position 0 with child 0 at top -5 and padding 0 counts as scrollable, so
				// no refresh.
				boolean canScrollUp = false;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (mListView.getChildCount() > 0
							&& (mListView.getFirstVisiblePosition() > 0 || mListView.getChildAt(0).getTop() < mListView.getPaddingTop())) {
						canScrollUp = true;
					}
				} else {
					canScrollUp = mListView.canScrollVertically(-1);
				}
				return !canScrollUp;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// After 1.5 s the header is closed first, then the list is reset to page 1 and
				// refetched.
				ptrFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrFrameLayout.refreshComplete();
						AppConfig.Log.e(TAG, "下拉刷新");
						page = 1;
						mGameListAdapter.clearData();
						onVListRequest();
					}
				}, 1500);
			}
		});
		// Initial load for page 1 once both the footer and the refresh handler are set up.
		onVListRequest();
	}

	/**
	 * 获取数据
	 */
	private void onVListRequest() {
		if (page == 1) {
			// Only the first page covers the list with the loading view; later pages load under
			// the footer.
			mTransitionView.show();
		}
		ApiVListData vListData = BaseRetrofit.getHome_V_ListData();
		Call<GameBean> call = vListData.getHomeListData(page, row, App.lang, App.Channel);

		call.enqueue(new Callback<GameBean>() {
			@Override
			public void onResponse(Call<GameBean> call, Response<GameBean> response) {
				// Runs on the main thread, as Retrofit posts enqueue callbacks there on Android,
				// so views can be updated directly.
				Log.e(TAG, "首页 热门游戏 onResponse url = " + call.request().url());

				try {
					if (response.isSuccess()) {
						List<AppInfo> list = response.body().getData();
						if (response.body() != null) {
							if (response.body().getCode() == Entity.Succeed) {
								mGameListAdapter.setData(list);
								// An empty result on page 1 shows the no-games view; on later
								// pages it simply ends loading.
								if (list.size() <= 0) {
									if (HotGameActivity.this.page == 1) {
										mTransitionView.show();
										mTransitionView.emptyView();
										mTransitionView.setEmptyText(getResources().getString(R.string.no_games), "");
									} else
										mTransitionView.loadSuccess();
								} else
									mTransitionView.loadSuccess();
							} else {
								mTransitionView.show();
								mTransitionView.loadFail();
							}
							// Example: total 20 with 9 rows per page. After page 1, 9 < 20, so
							// page becomes 2 and more is offered. After page 3 the adapter holds
							// 20, which is not below the total, so the footer reports no more.
							if (mGameListAdapter.getTotalSize() < response.body().getTotal()) {
								page = page + 1;
								loadMoreListViewContainer.loadMoreFinish(false, true);
							} else
								loadMoreListViewContainer.loadMoreFinish(false, false);
						}
					} else if (page > 1) {
						loadMoreListViewContainer.loadMoreError(0, getResources().getString(R.string.network_error));
					} else {
						mTransitionView.show();
						mTransitionView.loadFail();
					}
				} catch (NullPointerException ex) {
					// A null body or null data ends here and is shown as a load failure.
					mTransitionView.show();
					mTransitionView.loadFail();
				}
			}

			@Override
			public void onFailure(Call<GameBean> call, Throwable t) {
				// A later page keeps the loaded rows in view; its footer offers another try.
				if (page > 1) {
					loadMoreListViewContainer.loadMoreError(0, getResources().getString(R.string.network_error));
				} else {
					mTransitionView.show();
					mTransitionView.loadFail();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				super.onBackPressed();
				break;
			case R.id.ll_search_img:
				launcherActivity(SearchActivity.class);
				break;
		}
	}

	@Override
	public void onReload() {
		// Same reset as pull-to-refresh, but without the delay.
		page = 1;
		if (mGameListAdapter != null)
			mGameListAdapter.clearData();
		onVListRequest();
	}

	@Override
	public void onItemClick(View itemView, int pos, Object object, List moreList) {

	}
}
