/*
 * Runs the search screen as two panels. On start it fills a grid of recommended games and a row of
 * tappable hot words. Once a word is searched, it hides that panel and shows a paged result list.
 * The keyboard action, the button and the hot words all go through startSearch, which stores the
 * keyword and calls onReload. onReload resets the page and the list, then onSearchRequest fetches.
 * Reaching the end of the list calls onSearchRequest again with the same keyword, and page moves
 * on only after a reply says more games remain.
 */
package com.calnetec.markets.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnetec.markets.App;
import com.calnetec.markets.Entity.AppInfo;
import com.calnetec.markets.Entity.Entity;
import com.calnetec.markets.R;
import com.calnetec.markets.adapter.GameListAdapter;
import com.calnetec.markets.adapter.SearchHorizontalScrollViewAdapter;
import com.calnetec.markets.app.AppConfig;
import com.calnetec.markets.base.BaseActivity;
import com.calnetec.markets.bean.game.GameBean;
import com.calnetec.markets.bean.keywords.KeywordsBean;
import com.calnetec.markets.net.BaseRetrofit;
import com.calnetec.markets.utils.BaseUtils;
import com.calnetec.markets.view.MyListview;
import com.calnetec.markets.view.TransitionView;

import in.srain.cube.views.ptr.loadmoregridview.LoadMoreContainer;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreHandler;
import in.srain.cube.views.ptr.loadmoregridview.LoadMoreListViewContainer;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search: hot words and recommended games first; a typed or tapped word lists the matching games
 * page by page.
 */
public class SearchActivity extends BaseActivity implements TransitionView.OnReloadListener {

    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * 1-based page of the next request. onReload resets it, and only onSearchRequest advances it.
     */
    private int page = 1;
    /**
     * Page size: each request asks for 9 games.
     */
    private int row = 9;
    /**
     * Last searched word, reused by every load-more request. It stays empty until startSearch
     * accepts a word.
     */
    private String keyword = "";

    private EditText mSearchEdit;
    private LinearLayout mHotWords;
    private View mSuggest;
    private View mResults;
    private TransitionView mTransitionView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private GameListAdapter mGameListAdapter;
    private SearchHorizontalScrollViewAdapter mRecommendAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        setTitle(getResources().getString(R.string.search));
        hideTitleRightBtn();
        setTitleLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSuggest = findViewById(R.id.search_suggest);
        mResults = findViewById(R.id.search_results);
        mHotWords = (LinearLayout) findViewById(R.id.search_hot_words);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key starts a search. Returning false for other
                // actions leaves their default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimmed so that a query of only spaces becomes empty and startSearch ignores
                    // it.
                    startSearch(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(mSearchEdit.getText().toString().trim());
            }
        });

        mGameListAdapter = new GameListAdapter(this);
        mGameListAdapter.setType(Entity.GAMELISTACTIVITY);
        ((MyListview) findViewById(R.id.list)).setAdapter(mGameListAdapter);
        mTransitionView = (TransitionView) findViewById(R.id.transition);
        mTransitionView.setOnReloadListener(this);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view);
        loadMoreListViewContainer.setIsHideFooter(true);
        loadMoreListViewContainer.useDefaultFooter();
        // With auto load-more on, reaching the end of the list calls the handler below without a
        // tap.
        loadMoreListViewContainer.setAutoLoadMore(true);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Fetches the next page for the current keyword. The previous reply has already
                // advanced page.
                onSearchRequest();
            }
        });

        initRecommend();
        onHotWordsRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not only on create, so the shared module marker matches whichever
        // screen is in front.
        App.mCurrentModuler = Entity.Moduler_Search;
    }

    private void initRecommend() {
        mRecommendAdapter = new SearchHorizontalScrollViewAdapter(this);
        GridView grid = (GridView) findViewById(R.id.search_recommend);
        grid.setAdapter(mRecommendAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGame(mRecommendAdapter.getItem(position));
            }
        });
        BaseRetrofit.getSearchList(new Callback<GameBean>() {
            @Override
            public void onResponse(Call<GameBean> call, Response<GameBean> response) {
                // A reply without the success code leaves the grid empty and logs nothing. Only
                // transport failures reach onFailure.
                if (response.isSuccess() && response.body() != null && response.body().getCode() == Entity.Succeed) {
                    mRecommendAdapter.setData(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<GameBean> call, Throwable t) {
                AppConfig.Log.e(TAG, "recommend onFailure: " + t.getMessage());
            }
        });
    }

    /** Opens a game as the Home hot row does: its web page when it has one, else its detail. */
    private void openGame(AppInfo game) {
        Intent intent;
        // A null or empty html_url goes to GameDetailActivity, with a gameId of 12 passed as the
        // string "12". A non-empty url opens HTMLActivity with the url, name and id in a bundle.
        if (!TextUtils.isEmpty(game.getHtml_url())) {
            intent = new Intent(this, HTMLActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", game.getHtml_url());
            bundle.putString("gameName", game.getGameName());
            bundle.putInt("gameId", game.getGameId());
            intent.putExtras(bundle);
        } else {
            intent = new Intent(this, GameDetailActivity.class);
            intent.putExtra("game_id", game.getGameId() + "");
            intent.putExtra("gameName", game.getGameName());
        }
        startActivity(intent);
    }

    private void onHotWordsRequest() {
        BaseRetrofit.getSearchKeyWord(new Callback<KeywordsBean>() {
            @Override
            public void onResponse(Call<KeywordsBean> call, Response<KeywordsBean> response) {
                // An unusable reply returns before removeAllViews, so any earlier words stay on
                // screen.
                if (!response.isSuccess() || response.body() == null || response.body().getData() == null) {
                    return;
                }
                // Cleared first so that a second successful reply replaces the words instead of
                // adding a duplicate set.
                mHotWords.removeAllViews();
                for (final String word : response.body().getData()) {
                    TextView tv = new TextView(SearchActivity.this);
                    tv.setText(word);
                    tv.setPadding(16, 8, 16, 8);
                    tv.setTextColor(getResources().getColor(R.color.blue));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The word is copied into the box so the shown query matches what was
                            // searched.
                            mSearchEdit.setText(word);
                            startSearch(word);
                        }
                    });
                    mHotWords.addView(tv);
                }
            }

            @Override
            public void onFailure(Call<KeywordsBean> call, Throwable t) {
                AppConfig.Log.e(TAG, "hot words onFailure: " + t.getMessage());
            }
        });
    }

    private void startSearch(String word) {
        // Empty input changes nothing: the panels, keyword and list stay as they were.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        BaseUtils.hideKeyboard(this);
        keyword = word;
        // Swaps the panels. Nothing in this class shows the suggestion panel again after a search
        // starts.
        mSuggest.setVisibility(View.GONE);
        mResults.setVisibility(View.VISIBLE);
        onReload();
    }

    private void onSearchRequest() {
        BaseRetrofit.getSearch(keyword, page, row, new Callback<GameBean>() {
            @Override
            public void onResponse(Call<GameBean> call, Response<GameBean> response) {
                GameBean bean = response.body();
                // A bad HTTP status, a missing body and a non-success code all show the failure
                // view. Its retry calls onReload, which starts again at page 1.
                if (!response.isSuccess() || bean == null || bean.getCode() != Entity.Succeed) {
                    mTransitionView.show();
                    mTransitionView.loadFail();
                    return;
                }
                List<AppInfo> list = bean.getData();
                mGameListAdapter.setData(list);
                // Only an empty first page counts as no results. An empty later page just closes
                // load-more below.
                if (list.isEmpty() && page == 1) {
                    mTransitionView.show();
                    mTransitionView.emptyView();
                    mTransitionView.setEmptyText(getResources().getString(R.string.no_games), "");
                } else {
                    mTransitionView.loadSuccess();
                }
                // Compares getTotalSize with the server's total to decide whether to keep paging.
                // Example with a total of 20: when getTotalSize gives 9 or 18, page moves on and
                // load-more stays open; when it gives 20, load-more closes.
                if (mGameListAdapter.getTotalSize() < bean.getTotal()) {
                    page = page + 1;
                    loadMoreListViewContainer.loadMoreFinish(false, true);
                } else {
                    // No more pages remain, so load-more is finished, passing whether this last
                    // reply was empty.
                    loadMoreListViewContainer.loadMoreFinish(list.isEmpty(), false);
                }
            }

            @Override
            public void onFailure(Call<GameBean> call, Throwable t) {
                mTransitionView.show();
                mTransitionView.loadFail();
            }
        });
    }

    @Override
    public void onReload() {
        // Called by startSearch and by the transition view's retry. Page and list are reset before
        // the fetch, so results for a new keyword start from page 1 in an empty list.
        page = 1;
        mGameListAdapter.clearData();
        mTransitionView.show();
        onSearchRequest();
    }
}
