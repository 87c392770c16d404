/*
 * Holds the full detail of one game as the detail reply sends it, readable only through getters.
 * Unlike AppInfo's single cover string, cover here is a list, and the rating level is a float.
 */
package com.calnetec.markets.bean.gamedetail;

import java.util.List;

/**
 * /v2/detail data; flag 0 offers Google Play or an external download
 */
public class Data {

    private String pkg;
    private String gameName;
    private List<String> cover;
    private String icon;
    /**
     * Kept as a float, so fractional ratings such as 4.5 survive parsing.
     */
    private float level;
    private String action;
    private String lang;
    private List<String> channel;
    private int player;
    private String version;
    /**
     * Version and size are kept as text; nothing here parses them as numbers.
     */
    private String size;
    private String lastUpated;
    private String gameDesc;
    private int download;
    private String osVersion;
    /**
     * isAdvert and isInternalPay are ints rather than booleans, so callers compare them with
     * numbers.
     */
    private int isAdvert;
    private int isInternalPay;
    private int flag;
    private String apk;

    public String getPkg() {
        return pkg;
    }

    public String getGameName() {
        return gameName;
    }

    public List<String> getCover() {
        return cover;
    }

    public String getIcon() {
        return icon;
    }

    public float getLevel() {
        return level;
    }

    public String getAction() {
        return action;
    }

    public String getLang() {
        return lang;
    }

    public List<String> getChannel() {
        return channel;
    }

    public int getPlayer() {
        return player;
    }

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }

    public String getLastUpated() {
        return lastUpated;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public int getDownload() {
        return download;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getIsAdvert() {
        return isAdvert;
    }

    public int getIsInternalPay() {
        return isInternalPay;
    }

    public int getFlag() {
        return flag;
    }

    public String getApk() {
        return apk;
    }
}
