/*
 * Holds one saved login and converts it to and from a JSONObject using the same key names, so a
 * list of logins can be stored as JSON and read back.
 */
package com.ralsatec.global.bean;

import org.json.JSONObject;

/**
 * One saved login: who (suid, shown name), how (userType from the server, loginType = the channel
 * value used to log in) and what a later login with the same account needs (account and password
 * for the password logins; a third-party account signs in again through its channel).
 */
public class LoginHistoryItem {
    public String suid;
    public String name;
    public int userType;
    public int loginType;
    public String account;
    public String password;
    public long lastLoginTime;
    /** The account used last; the history row shows the "common" tag for it. */
    public boolean common;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // JSONObject.put drops a key whose value is null. So a null name, account or password is
        // simply absent, and fromJson reads it back as the empty string.
        try {
            json.put("suid", suid);
            json.put("name", name);
            json.put("userType", userType);
            json.put("loginType", loginType);
            json.put("account", account);
            json.put("password", password);
            json.put("lastLoginTime", lastLoginTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * common is neither written by toJson nor read here, so an item from fromJson has it false
     * until the caller sets it.
     */
    public static LoginHistoryItem fromJson(JSONObject json) {
        LoginHistoryItem item = new LoginHistoryItem();
        item.suid = json.optString("suid", "");
        item.name = json.optString("name", "");
        item.userType = json.optInt("userType", 0);
        item.loginType = json.optInt("loginType", 0);
        item.account = json.optString("account", "");
        item.password = json.optString("password", "");
        item.lastLoginTime = json.optLong("lastLoginTime", 0);
        return item;
    }
}
