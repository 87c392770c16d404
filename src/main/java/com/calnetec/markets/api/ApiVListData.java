/*
 * Retrofit GET to /v2/game for one page of the home game list, sized by page and row; its
 * Cache-Control header accepts responses cached up to 60 seconds.
 */
package com.calnetec.markets.api;

import com.calnetec.markets.bean.game.GameBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface ApiVListData {
    @GET("/v2/game")
    @Headers({"Cache-Control: public, max-age=60"})
    Call<GameBean> getHomeListData(@Query("page") int page, @Query("row") int row,@Query
            ("lang") String lang, @Query("channel") int channel);

}
