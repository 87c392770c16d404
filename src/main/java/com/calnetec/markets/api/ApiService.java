package com.calnetec.markets.api;

import com.calnetec.markets.bean.InitBean;
import com.calnetec.markets.bean.RegisterBean;
import com.calnetec.markets.bean.UpdateBean;
import com.calnetec.markets.bean.gamedetail.GameDetailBean;
import com.calnetec.markets.bean.login.LoginBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 用户登录注册
 */
public interface ApiService {
    /**
     * 登陆
     */
    @FormUrlEncoded
    @POST("/v2/login")
    Call<LoginBean> postLogin(@FieldMap Map<String, String> map);

    /**
     * fackBook登陆
     */
    @GET("v2/fblogin")
    Call<LoginBean> fbLogin(@QueryMap Map<String, String> map);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/v2/register")
    Call<RegisterBean> postRegister(@FieldMap Map<String, String> map);

    /**
     * 更新
     */
    @GET("/v2/online/update")
    Call<UpdateBean> getUpdateBean();

    /**
     * app初始化
     */
    @GET("/v2/init")
    Call<InitBean> getInitBean(@QueryMap Map<String, String> map);

    /**
     * 详情页面数据
     */
    @GET("/v2/detail")
    Call<GameDetailBean> getDetailData(@Query("id") String id, @Query("lang") String lang, @Query
            ("channel") int channel);

    /**
     * forget
     */
    @GET("/v2/changepwd")
    Call<RegisterBean> getForgetPswd(@QueryMap Map<String, String> map);

    /**
     * fackbook注册
     */
    @FormUrlEncoded
    @POST("/v2/register")
    Call<LoginBean> fbRegister(@FieldMap Map<String, String> map);

    /**
     * edit
     */
    @GET("/v2/profile")
    Call<RegisterBean> getEditUser(@QueryMap Map<String, String> map);

    /**
     * 栏目报错
     */
    @GET("/v2/satisfy")
    Call<RegisterBean> getSatisfy(@Query("uuid") String uuid, @Query("game_id") int game_id,
                                  @Query("module_id") int module_id, @Query("path") String path);
}
