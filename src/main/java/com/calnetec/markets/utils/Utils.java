/*
 * Starts the system installer for an APK file and the uninstall screen for a package, reads the
 * package name inside an APK, and checks installation through BaseUtils.isAvilible.
 */
package com.calnetec.markets.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.calnetec.markets.Entity.Entity;

import java.io.File;

/**
 * 安装、卸载 apk
 */
public class Utils {

    public static void installApp(Context context, File file) {
        // getUriForFile needs a FileProvider declared under the authority in Entity.fileProvider,
        // with paths that cover the file; otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, Entity.fileProvider, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags comes first because it replaces all flags; addFlags then adds the read grant so
        // the installer can open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void unInstallApp(Context context, String packageName) {
        // The package: URI names the app to remove; NEW_TASK lets a non-Activity context start the
        // screen.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 得到 apk 文件的包名, null when the file is no apk */
    public static String getApkFilePackage(Context context, File apkFile) {
        // Parses the archive without installing it; flags 0 ask for no extra details.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        return info == null ? null : info.packageName;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return BaseUtils.isAvilible(context, packageName);
    }
}
