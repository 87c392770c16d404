package com.calnetec.markets.bean;

/**
 * Reply of register, forget password, profile and satisfy
 */
public class RegisterBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
