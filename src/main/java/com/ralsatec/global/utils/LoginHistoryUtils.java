/*
 * Keeps up to MAX_SIZE past logins as one JSON array string in ConfigUtil's file. Every read
 * parses the whole array, marks only the first item as common, replaces the static cache and
 * returns a copy. Every change reads, edits the list, writes it back and reads again, so the cache
 * matches what was stored. Changes run synchronized on the class, so their read-edit-write steps
 * do not interleave.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.bean.LoginHistoryItem;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The saved logins, newest first, one per suid, kept as JSON in the SDK's preferences. The list
 * read last is also kept in memory for getLoginListInfo.
 */
public class LoginHistoryUtils {
    public static final String KEY_LOGIN_HISTORY = "hgsdkLoginHistory";
    public static final int MAX_SIZE = 5;

    /**
     * Only ever replaced by a new list in getHistoryList, never edited in place. It stays empty
     * until the first read, so getLoginListInfo returns "" before any read.
     */
    private static ArrayList<LoginHistoryItem> cache = new ArrayList<>();

    public static synchronized ArrayList<LoginHistoryItem> getHistoryList(Context context) {
        ArrayList<LoginHistoryItem> list = new ArrayList<>();
        String json = ConfigUtil.readConfigFromSharedPreferences(context, KEY_LOGIN_HISTORY);
        // Missing or empty stored text gives an empty list, which is cached as well.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    LoginHistoryItem item = LoginHistoryItem.fromJson(array.getJSONObject(i));
                    // common is recomputed on every read: whatever fromJson set, only the newest
                    // entry ends up true.
                    item.common = i == 0;
                    list.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cache = list;
        // A copy is returned, so callers can change it without touching the cache.
        return new ArrayList<>(list);
    }

    private static void saveList(Context context, ArrayList<LoginHistoryItem> list) {
        JSONArray array = new JSONArray();
        for (LoginHistoryItem item : list) {
            array.put(item.toJson());
        }
        ConfigUtil.writeConfig2SharedPreferences(context, KEY_LOGIN_HISTORY, array.toString());
        // apply() updates the in-memory preferences at once, so this reread sees the new array and
        // refreshes the cache and the common flags.
        getHistoryList(context);
    }

    /**
     * Puts the login on top, replacing an older entry of the same account.
     */
    public static synchronized void saveLoginUser(Context context, LoginHistoryItem user) {
        ArrayList<LoginHistoryItem> list = getHistoryList(context);
        // Removing the suid before inserting keeps one entry per account, with the new item (and
        // its fresh timestamp) on top.
        removeSame(list, user.suid);
        user.lastLoginTime = System.currentTimeMillis();
        list.add(0, user);
        // Trimming from the end drops the oldest entries. A new suid on a full list grows it to 6
        // and the last entry is dropped. Logging in again with a listed suid goes 5 to 4 to 5, so
        // nothing is lost.
        while (list.size() > MAX_SIZE) {
            list.remove(list.size() - 1);
        }
        saveList(context, list);
    }

    public static synchronized void removeLoginUser(Context context, String suid) {
        ArrayList<LoginHistoryItem> list = getHistoryList(context);
        removeSame(list, suid);
        saveList(context, list);
    }

    /**
     * A new password of an account (email reset) for its later logins from the history.
     */
    public static synchronized void updatePassword(Context context, String account, String password) {
        ArrayList<LoginHistoryItem> list = getHistoryList(context);
        for (LoginHistoryItem item : list) {
            // Matching is by account, not suid, and every matching entry is updated.
            // TextUtils.equals counts two nulls as equal, so a null account updates entries whose
            // account is null.
            if (TextUtils.equals(item.account, account)) {
                item.password = password;
            }
        }
        saveList(context, list);
    }

    private static void removeSame(ArrayList<LoginHistoryItem> list, String suid) {
        // Walking backwards keeps removal from shifting the indexes still to visit.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(list.get(i).suid, suid)) {
                list.remove(i);
            }
        }
    }

    public static LoginHistoryItem getLastLoginUser(Context context) {
        ArrayList<LoginHistoryItem> list = getHistoryList(context);
        // The newest entry, or null when the history is empty or unreadable.
        return list.isEmpty() ? null : list.get(0);
    }

    public static Object getLastLogin(Context context) {
        return getLastLoginUser(context);
    }

    /**
     * The account that type 0 logs in again without a dialog: the last one.
     */
    public static LoginHistoryItem getAutoLoginUser(Context context) {
        return getLastLoginUser(context);
    }

    public static void syncLoginHistory(Context context) {
        getHistoryList(context);
    }

    /**
     * "loginType:suid" of each saved login, newest first, from the list read last.
     */
    public static String getLoginListInfo() {
        StringBuilder sb = new StringBuilder();
        for (LoginHistoryItem item : cache) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Two entries with types 2 and 0 and suids "a" and "b" give "2:a,0:b".
            sb.append(item.loginType).append(':').append(item.suid);
        }
        return sb.toString();
    }
}
