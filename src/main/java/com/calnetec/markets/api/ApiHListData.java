/*
 * Retrofit GET to /v2/hot returning a GameBean list for a lang and channel; its Cache-Control
 * header accepts responses cached up to 60 seconds.
 */
package com.calnetec.markets.api;

import com.calnetec.markets.bean.game.GameBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface ApiHListData {
    @GET("/v2/hot")
    @Headers({"Cache-Control: public, max-age=60"})
    Call<GameBean> getHotList(@Query("lang") String lang, @Query("channel") int channel);
}
