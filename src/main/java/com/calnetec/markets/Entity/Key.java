/*
 * String keys used both as request parameter names and as preference keys; TOKEN, UID, NICKNAME
 * and ICON serve both roles in EditUserActivity.
 */
package com.calnetec.markets.Entity;

public class Key {

    //网络请求uid token
    public static final String TOKEN = "token" ;
    public static final String UID = "uid" ;

    // 修改昵称 请求参数
    public static final String NICKNAME = "nickname" ;
    public static final String ICON = "icon" ;

    public static final String NAME = "name" ;
    public static final String EMAIL = "email" ;

    public static final String LoactionIconRes = "LoactionIconRes";

    public static final String IsLogin = "IsLogin" ;
}
