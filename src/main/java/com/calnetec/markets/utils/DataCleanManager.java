/*
 * Empties the app's internal and external cache directories, deleting everything inside them depth
 * first while keeping the two directories themselves.
 */
package com.calnetec.markets.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存
 */
public class DataCleanManager {

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Children are emptied before their own delete, because File.delete does not remove a
        // non-empty directory. An entry that cannot be deleted stays in place without error.
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
