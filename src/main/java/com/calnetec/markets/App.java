/*
 * Sets up process-wide state. onCreate records the Application instance, the device language and
 * the saved login flag, and other code reads them through the public static fields. It also
 * builds, on first use, one shared analytics tracker and one OkHttp client with a disk cache under
 * the cache directory. Both builders need onCreate to have run first.
 */
package com.calnetec.markets;

import android.app.Application;

import com.calnetec.markets.Entity.Key;
import com.calnetec.markets.utils.PrefUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Application: holds the shared state the screens read (language, channel, login flag, current
 * module) and the HTTP client whose disk cache serves the API's "max-age=60" requests.
 */
public class App extends Application {

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes for the HTTP disk cache.
     */
    private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

    private static App instance;
    private static OkHttpClient okHttpClient;

    /** 设备语言 */
    public static String lang = "";
    /** 渠道号 */
    public static int Channel = 1;
    /** 是否已登录 */
    public static boolean isLogin = false;
    /** 当前模块 */
    public static int mCurrentModuler = 0;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        lang = Locale.getDefault().getLanguage();
        // Login state survives restarts because it is read back from preferences instead of
        // starting false on each launch.
        isLogin = PrefUtils.getBoolean(this, Key.IsLogin);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * 谷歌统计 Tracker
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }

    public static synchronized OkHttpClient defaultOkHttpClient() {
        if (okHttpClient == null) {
            // Uses instance, so onCreate must already have set it. The single client shares its
            // cache and connection pool with every caller.
            File cacheDir = new File(instance.getCacheDir(), "http");
            okHttpClient = new OkHttpClient.Builder()
                    .cache(new Cache(cacheDir, HTTP_CACHE_SIZE))
                    .build();
        }
        return okHttpClient;
    }
}
