/*
 * Server endpoints are built by appending paths to the API base, and static help pages by
 * appending to the HTML base; EditUserActivity posts nickname changes to PROFILE and avatar data
 * to UPLOAD_USER_ICON.
 */
package com.calnetec.markets.Entity;

public class Http {

    public static final String HTML = "http://appstore.example"; // html5

    /**
     * The trailing slash lets relative paths be appended directly, including the icon paths the
     * upload endpoint returns.
     */
    public static final String URL = "http://api.appstore.example/"; // 接口地址

    // 普通注册
    public static final String USER_REGISTER = URL + "v2/register" ;

    // 忘记密码
    public static final String ForgetPassword = URL + "v2/changepwd" ;

    // 修改昵称 更新头像
    public static final String PROFILE = URL + "v2/profile" ;

    // 上传修改后的头像
    public static final String UPLOAD_USER_ICON = URL + "v2/upload" ;

    // 服务条款
    public static final String SERVICE = HTML + "/qa/service.html";
    // 隐私政策
    public static final String PRIVACY = HTML + "/qa/privacy.html" ;
    // 帮助
    public static final String HELP = HTML + "/qa/help.html" ;
    // 关于
    public static final String ABOUT = HTML + "/qa/about.html" ;


    // 动态头部广告
    public static final String POSTER = URL + "v2/poster";

    public static final int REQUESTCODE = 0x3db;
}
