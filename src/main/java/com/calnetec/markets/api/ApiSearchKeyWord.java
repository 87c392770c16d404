/*
 * Retrofit GET to /v2/search/hot returning search keywords as KeywordsBean for a lang and channel;
 * its Cache-Control header accepts responses cached up to 60 seconds.
 */
package com.calnetec.markets.api;

import com.calnetec.markets.bean.keywords.KeywordsBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface ApiSearchKeyWord {
    @GET("/v2/search/hot")
    @Headers({"Cache-Control: public, max-age=60"})
    Call<KeywordsBean> getSearchKeyWord(@Query("lang") String lang, @Query("channel") int channel);

}
