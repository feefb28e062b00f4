/*
 * Returns a status string. "Invalid" means the JSON is bad or the owner is no Activity, "ok" means
 * a known method_name, and "Failed" means any other name. The page close is posted through
 * CommonUtils.runOnMainThread, because onBackPressed belongs on the activity's main thread.
 */
package com.ralsatec.global.web;

import android.app.Activity;

import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;

import org.json.JSONObject;

/**
 * SDK methods of the account deletion page (CustomWebActivity), called with {method_name, params}:
 * "account_deleted" notes the deletion in accountDeleted and closes the page, so that the
 * activity's back path reports it; "current_page_exit" closes the page.
 */
public class SdkMethodInvoker {
    /**
     * The two JSON keys the page sends; invoke reads only method_name and ignores params.
     */
    public static String[] asyncOptions = {"method_name", "params"};
    /**
     * This class only ever sets it to true, so once set it stays true for the rest of the process.
     */
    public static boolean accountDeleted = false;

    public static Object invoke(JsBridge bridge, String handlerName, String data) {
        JSONObject json = JsonParser.parse(data);
        if (null == json || !(bridge.getOwner() instanceof Activity)) {
            return "Invalid";
        }
        Logger.d("invokeSdkMethod json: " + data);
        final Activity activity = bridge.getOwner();
        switch (json.optString("method_name")) {
            case "account_deleted":
                accountDeleted = true;
                // fall through: the page closes after a deletion
            case "current_page_exit":
                CommonUtils.runOnMainThread(activity, new Runnable() {
                    @Override
                    public void run() {
                        activity.onBackPressed();
                    }
                });
                return "ok";
        }
        return "Failed";
    }
}
