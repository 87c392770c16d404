/*
 * Holds the update check result: whether an update exists, its version code and the apk url to
 * fetch it from.
 */
package com.calnetec.markets.bean;

/**
 * /v2/online/update data
 */
public class Update {

    private int isUpdate;
    private int versionCode;
    private String apkUrl;

    public int getIsUpdate() {
        return isUpdate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
