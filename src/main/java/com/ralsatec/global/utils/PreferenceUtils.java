/*
 * Reads and writes strings in a private preferences file kept apart from ConfigUtil's file;
 * LocaleUtils reads the saved language through it.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain string values in the SDK's shared preferences file.
 */
public class PreferenceUtils {
    public static final String PREF_NAME = "hgsdk_prefs";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        // SharedPreferences.getString throws ClassCastException if the key holds a value that is
        // not a string.
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() makes the value visible to the next read at once and saves it to disk in the
        // background.
        prefs(context).edit().putString(key, value).apply();
    }
}
