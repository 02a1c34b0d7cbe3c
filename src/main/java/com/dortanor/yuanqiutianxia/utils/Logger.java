/*
 * Writes to Logcat: log at debug under one fixed tag, logInfo at info under the caller's tag; null
 * becomes "null".
 */
package com.dortanor.yuanqiutianxia.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "YQTX";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
