/*
 * Hands a URL to the system DownloadManager and returns the id the manager assigns. The download
 * is titled with the app name and saved in the app's external-files Downloads folder, named after
 * the URL's last path segment.
 */
package com.calnetec.markets.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.calnetec.markets.App;
import com.calnetec.markets.R;

/**
 * 系统下载管理器下载
 */
public class DownLoadUtils {

    public static long intoDownloadManager(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(App.getInstance().getString(R.string.app_name));
        // The notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(App.getInstance(), Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        // DownloadManager queries and broadcasts refer to this download by the returned id.
        return manager.enqueue(request);
    }
}
