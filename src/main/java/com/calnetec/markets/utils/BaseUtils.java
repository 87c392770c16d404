/*
 * Static helpers for small device and data tasks: checking an email's shape, ordering dotted
 * version strings, loading a picture from disk at reduced size, reading device identifiers,
 * network type, screen size and version code, hiding the soft keyboard, checking or opening
 * installed apps and hashing text with MD5. The class holds no mutable state; each method takes
 * what it needs, usually a Context or Activity, and works alone. isNetworkAvalible is built on
 * getNetworkState, and compressPixel takes its size limit from MAX_PIXEL.
 */
package com.calnetec.markets.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 常用工具: device facts, version compare, files, keyboard, md5.
 */
public class BaseUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** Longest side of a picked picture after compressPixel. */
    private static final int MAX_PIXEL = 480;

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * Compares dotted versions part by part: 1 when the first is newer, -1 when older, 0 when equal.
     */
    public static int compareVersion(String version1, String version2) {
        // Splits on a literal dot; a null argument throws NullPointerException here.
        String[] a = version1.trim().split("\\.");
        String[] b = version2.trim().split("\\.");
        // Runs to the longer list, padding the shorter with 0, so '1.2' and '1.2.0' are equal, and
        // parts compare as numbers, so '1.10' is newer than '1.9'.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parsePart(a[i]) : 0;
            long y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * A part that is not a whole number, such as '2b', counts as 0, so '1.2b' equals '1.0'.
     */
    private static long parsePart(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Decodes the picture at path, scaled down so its longest side is at most MAX_PIXEL. */
    public static Bitmap compressPixel(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only width and height into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longest side divided by it is at most 480: a 2000x1500
        // picture goes 1, 2, 4, 8, since 2000/4 = 500 is still above 480 and 2000/8 = 250 stops,
        // so it loads at about 250 by 188. If the file cannot be decoded, the bounds are -1, the
        // loop does not run and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PIXEL) {
            sample *= 2;
        }
        // Bounds-only mode must be turned off again, or the second decodeFile would also return no
        // bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean fileIsExists(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceUuid(Context context) {
        // Feeds ANDROID_ID and the build serial into a name-based UUID, so the same two values
        // always give the same string. The leading "" turns a null ANDROID_ID into the text 'null'
        // instead of failing.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(("" + androidId + Build.SERIAL).getBytes()).toString();
    }

    /** 下载目录 */
    public static File getDownLoadFileDir() {
        // A fixed folder under the external storage root, created on first use. The File is
        // returned even if mkdirs could not create it.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/funnybox-download/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // Without the phone-state permission, getDeviceId throws SecurityException, which becomes
        // an empty string.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        // Same permission handling as getIMEI, here for the subscriber id.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // No Wi-Fi service or no connection info gives an empty string rather than null.
        if (wifi == null || wifi.getConnectionInfo() == null) {
            return "";
        }
        return wifi.getConnectionInfo().getMacAddress();
    }

    /**
     * 网络状态: 0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 other mobile.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any Wi-Fi connection is 1, whatever its speed. Other connection types are classed by
        // their subtype, and any subtype not listed below gives 5.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Groups mobile subtypes by generation: GPRS, EDGE, CDMA, 1xRTT and iDEN as 2; UMTS, the
        // EVDO and HSPA families and eHRPD as 3; LTE as 4.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 5;
        }
    }

    /** 手机厂商 */
    public static String getPhone() {
        return Build.MANUFACTURER;
    }

    /** 屏幕分辨率, e.g. "1080x1920" */
    public static String getPhontFBL(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width comes first and the metrics follow the current rotation, so the same phone reports
        // '1080x1920' upright and '1920x1080' turned.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static int getVersionCode(Context context) {
        try {
            // An unknown package name gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void hideKeyboard(Activity activity) {
        // There is nothing to hide when no view has focus; the focused view's token names the
        // window whose keyboard is closed.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** 判断应用是否已安装 */
    public static boolean isAvilible(Context context, String packageName) {
        // Null or empty package names are answered false without asking the PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvalible(Context context) {
        // True for Wi-Fi or any connected mobile subtype, including the catch-all 5.
        return getNetworkState(context) != 0;
    }

    /** 打开应用市场的应用详情页 */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        // With marketPkg set, only that store app may open the page; without it, the system
        // chooses among the apps that handle market: links. NEW_TASK lets a non-Activity context
        // start it, and if no app handles the intent, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** md5, lowercase hex */
    public static String md5(String string) {
        try {
            // Hashes the UTF-8 bytes of the text; a null string throws NullPointerException.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // & 0xff turns the signed byte into 0..255, and %02x keeps the leading zero, so
                // each byte gives two characters and the result is always 32 long: byte -1 becomes
                // 'ff', byte 10 becomes '0a'.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
