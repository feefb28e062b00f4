/*
 * Stores SDK settings in one private shared-preferences file. Reads go through getAll() with an
 * instanceof check, so a key that holds another type gives null or the default instead of
 * throwing. Writes use apply(), which updates the in-memory values at once and saves to disk in
 * the background. Per-game login suids live under SdkKeys.suidLkKey followed by the game id, and
 * clear removes three flag keys from the same file.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsatec.global.constants.SdkKeys;

/**
 * SDK configuration values kept in shared preferences; string and int values share one file.
 */
public class ConfigUtil {
    public static final String CONFIG_NAME = "hgsdk_config";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when the key holds no string.
     */
    public static String readConfigFromSharedPreferences(Context context, String key) {
        // getAll() returns every entry, so the type can be checked first. An int stored under this
        // key returns null here, where getString would throw a ClassCastException.
        Object value = prefs(context).getAll().get(key);
        return value instanceof String ? (String) value : null;
    }

    public static int readConfigFromSharedPreferences(Context context, String key, int defValue) {
        // Same check for ints: a key holding the string "5" returns defValue, not 5.
        Object value = prefs(context).getAll().get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public static void writeConfig2SharedPreferences(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void writeConfig2SharedPreferences(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void removeConfigFromSharedPreferences(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * The suid of the account last logged in to the given game, or null.
     */
    public static String getLoginSuid(Context context, String gameId) {
        // Each game gets its own key: game id "1001" reads suidLkKey + "1001", so games sharing
        // the device keep separate suids.
        return readConfigFromSharedPreferences(context, SdkKeys.suidLkKey + gameId);
    }

    public static void saveLoginSuid(Context context, String gameId, String suid) {
        writeConfig2SharedPreferences(context, SdkKeys.suidLkKey + gameId, suid);
    }

    /**
     * After a bind: drops what was kept for the game's guest account (its pay and bind-prompt
     * flags); the login suid stays.
     */
    public static void clear(Context context, String gameId) {
        // The removed keys are fixed names that do not depend on gameId, so one call clears these
        // flags for every game that uses this file.
        prefs(context).edit()
                .remove("isPoint")
                .remove("ispay")
                .remove(SdkKeys.touristNoLongerNoticeKey)
                .apply();
    }
}
