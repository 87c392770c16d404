/*
 * Carries one game as the server lists it, together with the local download state that
 * DownloadService reports and getButtonText turns into a button label. The server fields have no
 * setters. Only status, progress, speed text and packageName can be changed by the app. Being
 * Serializable lets an instance travel in Intent extras.
 */
package com.calnetec.markets.Entity;

import com.calnetec.markets.App;
import com.calnetec.markets.R;

import java.io.Serializable;
import java.util.List;

/**
 * One game of the API lists (field names are the JSON keys), plus its download state.
 */
public class AppInfo implements Serializable {

    /**
     * Pinned so that serialized copies passed in Intent extras keep the same class version.
     */
    private static final long serialVersionUID = 1L;

    private int gameId;
    private String gameName;
    private String icon;
    private String action;
    private int download;
    private int fee;
    private List<String> channel;
    private int isNew;
    private int isHot;
    private String html_url;
    private String pkg;
    private String cover;
    private String apk;

    /** 0 none, 1 connecting, 3 downloading, 4 paused, 5 error, 6 downloaded, 7 installed */
    private int status;
    /**
     * Percent done, from 0 to 100, as DownloadService computes it from the bytes received.
     */
    private int progress;
    /**
     * Speed text such as "250KB/s". It is empty while connecting and once the download finishes.
     */
    private String downloadPerSize;
    private String packageName;

    public int getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    /** The downloaded file is saved as getName() + ".apk". */
    public String getName() {
        return gameName;
    }

    public String getIcon() {
        return icon;
    }

    public String getAction() {
        return action;
    }

    public int getDownload() {
        return download;
    }

    public int getFee() {
        return fee;
    }

    public List<String> getChannel() {
        return channel;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getIsHot() {
        return isHot;
    }

    public String getHtml_url() {
        return html_url;
    }

    public String getPkg() {
        return pkg;
    }

    public String getCover() {
        return cover;
    }

    public String getApk() {
        return apk;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDownloadPerSize() {
        return downloadPerSize;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** 下载按钮的文字; a paused or failed download shows "Download" again, so a tap restarts it. */
    public String getButtonText() {
        // Statuses 1, 3, 6 and 7 each have their own label. Statuses 0, 4, 5 and any other value
        // fall through to the download label. Example: status 3 with progress 42 shows "42%". Each
        // call reads App.getInstance(), so the application must already be created.
        switch (status) {
            case 1:
                return App.getInstance().getString(R.string.connecting);
            case 3:
                return progress + "%";
            case 6:
                return App.getInstance().getString(R.string.install_apk);
            case 7:
                return App.getInstance().getString(R.string.open_apk);
            default:
                return App.getInstance().getString(R.string.download);
        }
    }

    @Override
    public String toString() {
        // Prints only id, name and status; the other fields stay out of the text.
        return "AppInfo{gameId=" + gameId + ", gameName=" + gameName + ", status=" + status + "}";
    }
}
