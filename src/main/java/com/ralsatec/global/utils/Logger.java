/*
 * Thin wrappers over android.util.Log at debug, warning and error levels; the one-argument d uses
 * TAG.
 */
package com.ralsatec.global.utils;

import android.util.Log;

/**
 * SDK log output through android.util.Log; null messages are logged as "null".
 */
public class Logger {
    public static final String TAG = "hgsdk";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
