/*
 * Gates the app's logging: the Log wrappers write to Android's log only while DEBUG is true.
 */
package com.calnetec.markets.app;

/**
 * 应用配置
 */
public class AppConfig {

    /** 是否输出日志 */
    public static final boolean DEBUG = true;

    public static class Log {

        public static void e(String tag, String msg) {
            if (DEBUG) {
                // Concatenating with "" turns a null message into the text "null".
                android.util.Log.e(tag, "" + msg);
            }
        }

        public static void d(String tag, String msg) {
            if (DEBUG) {
                android.util.Log.d(tag, "" + msg);
            }
        }
    }
}
