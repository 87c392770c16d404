/*
 * Shows the locally stored game history as a list with the newest entries first, read through
 * HistoryDbUtils.queryData and handed to GameHistoryAdapter. A TransitionView above the list shows
 * an empty placeholder when there are no rows and the loaded state otherwise. The title's right
 * button opens a confirm dialog that clears all stored history and then calls onReload, which
 * re-reads the data and updates the list and placeholder together. initView builds the list and
 * its footer and finishes by calling initListView, which sets up pull-to-refresh and load-more.
 * Opening the screen also sets the shared App.mCurrentModuler to the history module.
 */
package com.calnetec.markets.activity;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.calnetec.markets.App;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.adapter.GameHistoryAdapter;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.base.BaseActivity;
import com.calnetec.markets.bean.GameHistory;
import com.calnetec.markets.db.HistoryDbUtils;
import com.calnetec.markets.view.MsgDialog;
import com.calnetec.markets.view.MyListview;
import com.calnetec.markets.view.TransitionView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreContainer;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreHandler;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 **************************************************************************** 
 * 									   游戏历史
 *                                  
 ****************************************************************************
 */

public class GameHistoryActivity extends BaseActivity implements TransitionView.OnReloadListener{

	private static final String TAG = GameHistoryActivity.class.getSimpleName();
	private GameHistoryAdapter mAdapter;
	private MyListview mListView;
	/**
	 * Rows currently given to the adapter, newest first; initView and onReload each replace it
	 * with a fresh query result rather than editing it.
	 */
	private List<GameHistory> list = new ArrayList<GameHistory>();
	private View mFootView;
	private TransitionView mTransitionView;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_game_history;
	}
	@Override
	protected void initView() {
		// Shared App state: HTMLActivity passes App.mCurrentModuler when it reports a game being
		// opened, so games started after this screen carry the history module.
		App.mCurrentModuler = Entity.Moduler_History;
		setTitle(getResources().getString(R.string.history));
		setTitleLeftBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightImgRes(R.drawable.delete);
		setTitleRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The negative button only closes the dialog. The positive button clears every
				// stored record and then calls onReload, which finds an empty list and switches to
				// the empty placeholder.
				final MsgDialog msgDialog = new MsgDialog(GameHistoryActivity.this, 1); 
				
				msgDialog.setTitleTV(getResources().getString(R.string.clear_data).toString().trim());
			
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
						HistoryDbUtils.clearAllData();
						onReload();
					}
				});
				msgDialog.show();
			}
		});
		mAdapter = new GameHistoryAdapter(this);
		list= HistoryDbUtils.queryData("");
		Collections.reverse(list);//list 倒序排列使最新的显示在最上面
		mAdapter.setData(list);
		mListView = (MyListview) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		
		// The footer is added once; after that only its visibility changes as the list scrolls.
		mFootView=LayoutInflater.from(this).inflate(R.layout.history_item_foot, null);
		mListView.addFooterView(mFootView);
		
		mListView.setOnScrollListener(new MyListview.OnScrollListener() {
			
			@Override
			public void onMyScroll(int scrollY) {
				AppConfig.Log.e(TAG,"---> getLastVisiblePosition = " + mListView.getLastVisiblePosition() + ",getCount = " + mAdapter.getCount());//第n项是数据下标是n-1。
				// Shows the footer once the last data row is on screen. With 10 rows the last data
				// row has position 9, and 9 >= 10 - 1 shows it. With no rows the bound is -1, so
				// the footer is shown.
				if (mListView.getLastVisiblePosition()>=mAdapter.getCount()-1) {
					mFootView.setVisibility(View.VISIBLE);
				}else{
					mFootView.setVisibility(View.GONE);
				}
			}
		});
		
		mTransitionView = (TransitionView) findViewById(R.id.transition);
		mTransitionView.setOnReloadListener(this);
		
		// Same empty or loaded decision as onReload, made here for the first load.
		if (list .size() <= 0) {
			mTransitionView.show();
			//空白页
			mTransitionView.emptyView();
			mTransitionView.setEmptyText(getResources().getString(R.string.no_history_up),"");
		} else {
			
			//加载成功页
			mTransitionView.loadSuccess();
		}
		
		initListView();


	}
	/**
	 * Must run after mListView is set in initView, because the pull-to-refresh check reads the
	 * list's scroll position.
	 */
	private void initListView(){
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view);
		loadMoreListViewContainer.setIsHideFooter(true);
		loadMoreListViewContainer.useDefaultFooter();
		loadMoreListViewContainer.setAutoLoadMore(true);
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		
			}
		});
		
		final PtrClassicFrameLayout ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshView_share);

		ptrFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				boolean isScrolled;
				// Pull-to-refresh may start only when the list is at its top. Older platforms
				// treat the list as scrolled if it has children and either the first visible row
				// is past index 0 or the first child sits above the top padding. Newer ones ask
				// whether the list can still scroll upward.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		            isScrolled = mListView.getChildCount() > 0 && (mListView.getFirstVisiblePosition() > 0 || mListView.getChildAt(0).getTop() < mListView.getPaddingTop());
		        } else {
		        	isScrolled = mListView.canScrollVertically(-1);
		        }
				return !isScrolled;
				
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Completes the refresh after 1500 ms and redraws the adapter. The database is not
				// queried again, so the rows stay the same.
				ptrFrameLayout.postDelayed(new Runnable() {//模拟网络网络请求
					@Override
					public void run() {
						ptrFrameLayout.refreshComplete();
						AppConfig.Log.e(TAG,"下拉刷新");
						mAdapter.notifyDataSetChanged();
					}
				}, 1500);
			}
		});
	}


	@Override
	public void onReload() {//历史记录
		list= HistoryDbUtils.queryData("");
		Collections.reverse(list);//list 倒序排列使最新的显示在最上面
		mAdapter.setData(list);
		if (list .size() <= 0) {
			mTransitionView.show();

			mTransitionView.emptyView();
			mTransitionView.setEmptyText(getResources().getString(R.string.no_history_up),"");
		} else {
			mTransitionView.loadSuccess();
		}
	}
	


}
