/*
 * Wraps the login reply: a status code, a message text and the user data object.
 */
package com.calnetec.markets.bean.login;

public class LoginBean {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }
}
