/*
 * Turns the logged-in account held in Global into a small JSON string for a login page.
 */
package com.ralsatec.browser;

import android.app.Activity;

import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;

import org.json.JSONObject;

/** The login data a login page (loginType 1) gets as its "data" parameter. */
public class LoginDataUtils {

    /** JSON of the logged-in account (uid, token, login_name); "{}" when no one is logged in. */
    public static String getData(Activity activity) {
        JSONObject data = new JSONObject();
        UserInfo2 user = Global.getInstance().getLoginResult();
        // If a put throws, the error is printed and the JSON keeps whatever keys were added before
        // it.
        try {
            if (user != null) {
                data.put("uid", user.getSuid());
                data.put("token", user.getAccessToken());
                data.put("login_name", user.getUsername());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.toString();
    }
}
