/*
 * Wraps the detail reply: a status code plus the game's data object.
 */
package com.calnetec.markets.bean.gamedetail;

public class GameDetailBean {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }
}
