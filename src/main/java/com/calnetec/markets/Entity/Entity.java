/*
 * Shared constants for the app: page identifiers carried by the main-page broadcast, module tags,
 * login and registration mode strings, and numeric server result codes that response handlers
 * compare with the JSON "code" field.
 */
package com.calnetec.markets.Entity;

public class Entity {

    public static final String fileProvider = "com.calnetec.markets.fileProvider";

    //页面标识
    public static final int HOME_PAGE = 1;
    /**
     * These are page identifiers, like HOME_PAGE above; after logout EditUserActivity sends
     * HOME_PAGE as the Main_BroadCast_Type extra.
     */
    public static final int USER_CENTER_PAGE = 2;
    public static final int CATEGORY_PAGE = 3;


    /**
     * The delay is in milliseconds, so 4 * 1000 gives 4000.
     */
    public static int DelayTime = 4 * 1000 ;

    public static int GAMELISTACTIVITY = 1;
    public static int Google = 2;
    /**
     * This is the server's success code; handlers compare it with the response "code" field, so it
     * must match what the server returns.
     */
    public static int Succeed = 1;

    // Banner的标识
    public static final int Moduler_Banner = 1;
    // 热门游戏的标识
    public static final int Moduler_HotGame = 2;
    // 列表游戏的标识
    public static final int Moduler_GameList = 3;
    // 游戏详情页面的标识
    public static final int Moduler_GameDetail = 4;
    // 搜索页面的标识
    public static final int Moduler_Search = 5;
    // 用户历史搜索记录的MOduler标识
    public static final int Moduler_History = 7;

    public static String BroadCastAction = "11111111111";
    public static String BroadCast_Type = "type" ;
    // 应用主页面的 跳转 广播
    public static String Main_BroadCast_Type = "main_type" ;


    // FaceBook 授权登录 跳转 注册页 或者 登录页面 的判断条件
    public static String fb_login_bind = "logined";
    public static String fb_login_no_bind = "register" ;

    // 注册页 用户注册或者 第三方用户注册
    public static String normal_register = "normal";
    public static String facebook_register = "facebook";

    // 客户端重复注册 邮箱
    public static final int EMAIL_EXIST = 117 ;
    // 获取token ,uid 时,账号有误
    public static final int ACCOUNT_ERROR = 106 ;
    // 账号已存在
    public static final int ACCOUNT_EXIST = 103 ;
    // 密码错误
    public static final int PASSWD_ERROR = 105 ;
    // token 过期
    public static final int AUTH_INVALID = 112 ;

}
