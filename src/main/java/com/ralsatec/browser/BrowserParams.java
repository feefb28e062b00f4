/*
 * Builds the query string for a browser page from role values, platform values and, for login
 * pages, the account JSON, each value encoded with Uri.encode.
 */
package com.ralsatec.browser;

import android.app.Activity;
import android.net.Uri;

import com.ralsatec.global.global.Global;

import java.util.Locale;

/** The query parameters a bloc page gets: the game's role, common SDK values and the login data. */
public class BrowserParams {

    /**
     * Gives, for example, platform=android&lang=en&pcode=demo on an English device with product
     * code demo.
     */
    public static String getCommonParams() {
        return "platform=android&lang=" + Uri.encode(Locale.getDefault().getLanguage())
                + "&pcode=" + Uri.encode(Global.getInstance().getProductCode());
    }

    public static String getRoleParams(String channelId, String serverId, String serverName, String roleId,
                                       String roleName, String roleLevel, String vipLevel, String flag) {
        return "channelId=" + Uri.encode(channelId) + "&serverId=" + Uri.encode(serverId)
                + "&serverName=" + Uri.encode(serverName) + "&roleId=" + Uri.encode(roleId)
                + "&roleName=" + Uri.encode(roleName) + "&roleLevel=" + Uri.encode(roleLevel)
                + "&vipLevel=" + Uri.encode(vipLevel) + "&flag=" + Uri.encode(flag);
    }

    public static String appendParams(Activity activity, String url, String roleParams, String commonParams,
                                      boolean login) {
        String result = url + (url.contains("?") ? "&" : "?") + roleParams + "&" + commonParams;
        if (login && activity != null) {
            result += "&data=" + Uri.encode(LoginDataUtils.getData(activity));
        }
        return result;
    }
}
