package com.calnetec.markets.bean.game;

import com.calnetec.markets.Entity.AppInfo;
import java.util.List;

/**
 * A page of games and the total the query has
 */
public class GameBean {

    private int code;
    private int total;
    private List<AppInfo> data;

    public int getCode() {
        return code;
    }

    public int getTotal() {
        return total;
    }

    public List<AppInfo> getData() {
        return data;
    }
}
