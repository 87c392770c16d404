/*
 * Holds only the status code of the init reply.
 */
package com.calnetec.markets.bean;

/**
 * /v2/init reply
 */
public class InitBean {

    private int code;

    public int getCode() {
        return code;
    }
}
