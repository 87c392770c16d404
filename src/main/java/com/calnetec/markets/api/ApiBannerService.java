/*
 * Retrofit GET to /v2/banner returning BannerBean for a lang and channel; its Cache-Control header
 * accepts responses cached up to 60 seconds.
 */
package com.calnetec.markets.api;

import com.calnetec.markets.bean.banner.BannerBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface ApiBannerService {
    @GET("/v2/banner")
    @Headers({"Cache-Control: public, max-age=60"})
    Call<BannerBean> getBanner(@Query("lang") String lang, @Query("channel") int channel);

}
