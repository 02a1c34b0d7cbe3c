/*
 * Static helpers for request metadata and local paths: a connectivity check, fixed origin and
 * extension values, a per-install identifier kept in the "YQTX" shared preferences, the package's
 * version name and code, and storage directories. Only the static server address and the stored
 * identifier hold state; every method that needs the platform takes a Context from its caller.
 */
package com.dortanor.yuanqiutianxia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.UUID;

public class NetworkUtil {

    /**
     * 服务器地址取自系统属性 yqtx.server
     */
    public static String API_URL = System.getProperty("yqtx.server", "http://127.0.0.1:8686") + "/api";

    /**
     * No active network makes getActiveNetworkInfo return null, which yields false. A network that
     * exists but is not yet connected also counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getOrigin() {
        return "android";
    }

    public static String getExtendFlag() {
        return "0";
    }

    public static String getExtend() {
        return "";
    }

    /**
     * 本机标识：首次生成后保存在YQTX中
     */
    public static String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("YQTX", Context.MODE_PRIVATE);
        String uuid = prefs.getString("UUID", null);
        // Only the first call on an install finds the null default and generates an id. apply
        // writes to disk in the background but updates the in-memory preferences at once, so later
        // calls in the process read the same value.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("UUID", uuid).apply();
        }
        return uuid;
    }

    public static String getAppVersionName(Context context) {
        try {
            // A lookup failure gives an empty string instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            // A lookup failure gives 0 instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 应用存储目录（外部files目录，不可用时为内部files目录）
     */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used then.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /**
     * 存储目录下的子目录，不存在则创建
     */
    public static String getStorageDir(Context context, String sub) {
        // sub is appended with no separator, so it must begin with a slash, e.g. "/video" gives
        // ".../files/video". The result of mkdirs is ignored, so the path is returned whether the
        // directory already existed, was created or could not be made.
        File dir = new File(getStorageDir(context) + sub);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
