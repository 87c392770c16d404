/*
 * A static gateway to the store's REST API. It keeps one shared Retrofit instance, built with a
 * Gson converter, the app's default OkHttpClient and baseUrl. Most methods create the matching
 * service proxy, build one call and enqueue it, and Retrofit delivers the parsed bean to the
 * caller's callback on Android's main thread. The two home-list methods instead return the service
 * interface so callers can make their own calls. Several methods also pass the current App.lang
 * and App.Channel values.
 */
package com.calnetec.markets.net;

import com.calnetec.markets.App;
import com.calnetec.markets.api.ApiBannerService;
import com.calnetec.markets.api.ApiCatalogGame;
import com.calnetec.markets.api.ApiHListData;
import com.calnetec.markets.api.ApiSearchGame;
import com.calnetec.markets.api.ApiSearchKeyWord;
import com.calnetec.markets.api.ApiSearchList;
import com.calnetec.markets.api.ApiService;
import com.calnetec.markets.api.ApiVListData;
import com.calnetec.markets.bean.InitBean;
import com.calnetec.markets.bean.RegisterBean;
import com.calnetec.markets.bean.UpdateBean;
import com.calnetec.markets.bean.banner.BannerBean;
import com.calnetec.markets.bean.game.GameBean;
import com.calnetec.markets.bean.gamedetail.GameDetailBean;
import com.calnetec.markets.bean.keywords.KeywordsBean;
import com.calnetec.markets.bean.login.LoginBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseRetrofit {

    /**
     * This value is read only when an instance is built. Once the shared instance exists, a change
     * here affects requests only after postLogin rebuilds the instance.
     */
    public static String baseUrl = "http://api.arcade-hub.example/";
    /**
     * Built lazily on first use and then reused by every method, so all requests share one
     * converter and one HTTP client.
     */
    private static Retrofit retrofit;

    /**
     * Builds a new instance unconditionally and replaces the shared one. Every later request then
     * uses that instance.
     */
    public static void postLogin(final Map<String, String> map, Callback<LoginBean> callback) {

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(App.defaultOkHttpClient())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        Call<LoginBean> call = apiService.postLogin(map);
        call.enqueue(callback);
    }

    /**
     * Builds the instance inline if it is absent, with the same settings as createRetrofit, then
     * posts the registration map.
     */
    public static void postRegister(final Map<String, String> map, Callback<RegisterBean> callback) {

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(App.defaultOkHttpClient())
                    .build();
        }


        ApiService apiService = retrofit.create(ApiService.class);
        Call<RegisterBean> call = apiService.postRegister(map);
        call.enqueue(callback);
    }


    public static void fbLogin(Map<String, String> map, Callback<LoginBean> callback) {

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(App.defaultOkHttpClient())
                    .build();
        }

        ApiService apiService = retrofit.create(ApiService.class);
        Call<LoginBean> call = apiService.fbLogin(map);
        call.enqueue(callback);
    }

    public static void fbRegister(Map<String, String> map, Callback<LoginBean> callback) {

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(App.defaultOkHttpClient())
                    .build();
        }

        ApiService apiService = retrofit.create(ApiService.class);
        Call<LoginBean> call = apiService.fbRegister(map);
        call.enqueue(callback);
    }

    /**
     * Relies on createRetrofit, so the shared instance exists before the service is created.
     */
    public static void getForgetPswd(final Map<String, String> map, Callback<RegisterBean> callback) {

        createRetrofit();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<RegisterBean> call = apiService.getForgetPswd(map);
        call.enqueue(callback);
    }

    /**
     * The callback comes before the params here, which is the reverse of the other map-based
     * methods.
     */
    public static void init(Callback<InitBean> callback, Map<String, String> params) {
        createRetrofit();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<InitBean> initBeanCall = apiService.getInitBean(params);
        initBeanCall.enqueue(callback);
    }

    public static void getUpdate(Callback<UpdateBean> callback) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(App.defaultOkHttpClient())
                    .build();
        }

        ApiService apiService = retrofit.create(ApiService.class);
        Call<UpdateBean> call = apiService.getUpdateBean();
        call.enqueue(callback);
    }

    /**
     * Language and channel are read when the call is made, so a change to App.lang reaches the
     * next banner request.
     */
    public static void getBannerData(Callback<BannerBean> callback) {
        createRetrofit();
        //创建网络请求接口
        ApiBannerService apiService = retrofit.create(ApiBannerService.class);

        Call<BannerBean> call = apiService.getBanner(App.lang, App.Channel);
        call.enqueue(callback);

    }


    /**
     * Creates the shared instance only when it is absent, so repeated calls reuse the first one.
     */
    private static void createRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(App.defaultOkHttpClient())
                    .build();
        }
    }

    /**
     * Returns the proxy instead of enqueuing a call, so the caller chooses the request and where
     * the callback runs.
     */
    public static ApiHListData getHome_H_ListData() {
        createRetrofit();
        return retrofit.create(ApiHListData.class);
    }


    /**
     * 搜索游戏列表
     */
    public static void getSearchList(Callback<GameBean> callback) {
        createRetrofit();
        //创建网络请求接口
        ApiSearchList apiService = retrofit.create(ApiSearchList.class);
        Call<GameBean> call = apiService.getSearch_H_List(App.lang, App.Channel);
        call.enqueue(callback);
    }

    /**
     * 游戏详情
     */
    public static void getDetailData(String gameId, Callback<GameDetailBean> callback) {
        createRetrofit();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<GameDetailBean> call = apiService.getDetailData(gameId, App.lang, App.Channel);
        call.enqueue(callback);
    }

    /**
     * 搜索关键字热词
     */
    public static void getSearchKeyWord(Callback<KeywordsBean> callback) {
        createRetrofit();
        //创建网络请求接口
        ApiSearchKeyWord apiService = retrofit.create(ApiSearchKeyWord.class);
        Call<KeywordsBean> call = apiService.getSearchKeyWord(App.lang, App.Channel);
        call.enqueue(callback);
    }

    /**
     * Works like getHome_H_ListData, but for the ApiVListData interface.
     */
    public static ApiVListData getHome_V_ListData() {
        createRetrofit();
        return retrofit.create(ApiVListData.class);
    }

    /**
     * 搜索
     */
    public static void getSearch(String keyword, int page, int row, Callback<GameBean> callback) {
        // Passes page and row straight through, so paging and page size are left to the caller and
        // the server.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(App.defaultOkHttpClient())
                    .build();
        }

        //创建网络请求接口
        ApiSearchGame apiService = retrofit.create(ApiSearchGame.class);
        Call<GameBean> call = apiService.getSearch(keyword, page, row, App.lang, App.Channel);
        call.enqueue(callback);

    }

    /***
     * catalog 游戏
     */
    public static void getCatalog(String keyword, int page, int row, Callback<GameBean> callback) {
        // Has the same shape as getSearch, but goes through ApiCatalogGame, so the keyword selects
        // a catalog and not a search term.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(App.defaultOkHttpClient())
                    .build();
        }

        //创建网络请求接口
        ApiCatalogGame apiService = retrofit.create(ApiCatalogGame.class);
        Call<GameBean> call = apiService.getSearch(keyword, page, row, App.lang, App.Channel);
        call.enqueue(callback);

    }


    public static void getSatisfy(String uuid, int game_id, int module_id, String path, int user_id, int is_install, Callback<RegisterBean> callback) {

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(App.defaultOkHttpClient())
                    .build();
        }

        //创建网络请求接口
        ApiService apiService = retrofit.create(ApiService.class);
        Call<RegisterBean> call = apiService.getSatisfy(uuid, game_id, module_id, path);
        call.enqueue(callback);

    }


    /**
     * Forwards the caller's map unchanged as the edit request and reports the result as a
     * RegisterBean.
     */
    public static void onEditUser(Map<String, String> map, Callback<RegisterBean> callback) {
        createRetrofit();
        //创建网络请求接口
        ApiService apiService = retrofit.create(ApiService.class);
        Call<RegisterBean> call = apiService.getEditUser(map);
        call.enqueue(callback);
    }
}
