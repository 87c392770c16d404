/*
 * Joins a tag, module, game id and name into one underscore-separated key, and reads the stored
 * "uid" preference.
 */
package com.calnetec.markets.utils;

import com.calnetec.markets.App;

public class GetPath {
    public static String getCurrentActivityPath(String tag, int module, int gameId, String gameName) {
        return tag+"_"+String.valueOf(module)+"_"+String.valueOf(gameId)+"_"+gameName;
    }
    public static int getUserId() {
        return PrefUtils.getInt(App.getInstance(),"uid");
    }
}
