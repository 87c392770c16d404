/*
 * Retrofit GET to /v2/catalog for one page of a catalog's games, sized by page and row; its
 * Cache-Control header accepts responses cached up to 60 seconds.
 */
package com.calnetec.markets.api;

import com.calnetec.markets.bean.game.GameBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface ApiCatalogGame {
   @GET("/v2/catalog")
    @Headers({"Cache-Control: public, max-age=60"})
    Call<GameBean> getSearch(@Query("catalog") String catalog, @Query("page") int page, @Query("row")
            int row, @Query("lang") String lang, @Query("channel") int channel);
}
