/*
 * Static handlers that page script reaches through the bridge. invokeSdkMethod parses a JSON
 * payload with method_name and params and dispatches on the name. UI actions are handed to the
 * main thread and answered with "ok" at once. Unparsable data or a missing owner gives "Invalid",
 * and an unknown name or any exception gives "Failed". handlePaymentList answers payment-type-list
 * requests from the owning PayListWebLayout. openBrowser and trackBuriedPoint are helpers that
 * invokeSdkMethod also uses.
 */
package com.ralsatec.global.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.EventTracker;
import com.ralsatec.global.ui.layout.PayListWebLayout;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SdkMethodHandler {
    /**
     * Name the JSON fields that invokeSdkMethod and handlePaymentList read from their payloads.
     */
    public static String[] sdkMethodKeys = {"method_name", "params"};
    public static String[] urlKeys = {"url", "params"};

    public static Object invokeSdkMethod(JsBridge bridge, String handlerName, String data){
        try{
            Logger.d("invokeSdkMethodNew");
            JSONObject json = JsonParser.parse(data);
            if (null == json) {
                return "Invalid";
            }

            // Unchecked cast. An owner of another type throws ClassCastException, which the catch
            // below turns into "Failed".
            final PayListWebLayout sdkWebLayout = bridge.getOwner();
            if (null == sdkWebLayout) {
                return "Invalid";
            }
            final Context context = bridge.getContext();
            Logger.d("invokeSdkMethod json: " + data);
            // optString yields an empty string when method_name is missing, so the switch matches
            // nothing and the method returns "Failed".
            String methodName = json.optString("method_name");
            final JSONObject params = json.optJSONObject("params");
            switch (methodName){

                case "pay_detail":
                    // The UI call is queued through CommonUtils.runOnMainThread, and "ok" is
                    // returned without waiting for it.
                    CommonUtils.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            // params may be null here when the payload has no params object.
                            sdkWebLayout.handlePayClick(params);
                        }
                    });
                    return "ok";

                case "current_page_exit":
                    CommonUtils.runOnMainThread(context,new Runnable() {
                        @Override
                        public void run() {
                            sdkWebLayout.onBackPressed();
                        }
                    });
                    return "ok";

                case "open_browser":
                    CommonUtils.runOnMainThread(context,new Runnable() {
                        @Override
                        public void run() {
                            // Missing params mean nothing is opened, though "ok" was already
                            // returned.
                            if (null != params) {
                                openBrowser(context, params.optString("url"));
                            }
                        }
                    });
                    return "ok";

                case "buriedPoint":
                    // No UI work is involved, so tracking runs directly on the calling thread.
                    trackBuriedPoint(context, params);
                    return "ok";

                case "sdk_logout":
                    CommonUtils.runOnMainThread(context,new Runnable() {
                        @Override
                        public void run() {
                            sdkWebLayout.logout();
                        }
                    });
                    return "ok";
            }
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
        }
        // Reached for unknown method names and after any caught exception.
        return "Failed";
    }

    public static Object handlePaymentList(JsBridge bridge, String handlerName, String data){
        try {
            JSONObject json = JsonParser.parse(data);
            if (null == json) {
                return "Invalid";
            }
            // optString gives "" for a missing url, which never matches the check below, so the
            // method returns "".
            String url = json.optString("url");

            JSONObject params = json.optJSONObject("params");
            Map<String, String> transParams = new HashMap<>();
            if (null != params) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = params.optString(key);
                    transParams.put(key, value);
                }
            }

            // Unlike invokeSdkMethod, the owner type is checked first. For example, a url ending
            // in "/payTypeList.lg" with a PayListWebLayout owner returns its payment list.
            if(url.endsWith("payTypeList.lg") && bridge.getOwner() instanceof PayListWebLayout){
                return ((PayListWebLayout)bridge.getOwner()).getPaymentListResponse();
            }
            return "";
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only reached after an exception.
        return null;
    }

    /**
     * open system browser
     */
    public static void openBrowser(Context context, String browserUrl) {
        try {
            // A null or empty URL is logged and ignored.
            if (TextUtils.isEmpty(browserUrl)) {
                Logger.d("openBrowser fail, url is empty");
                return;
            }

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            // NEW_TASK is needed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(browserUrl));
            // If no app can handle the intent, the exception is caught below.
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackBuriedPoint(Context context, JSONObject params) {
        if (params != null) {
            try {
                String event = params.optString("event");
                JSONObject obj = params.optJSONObject("params");
                // The event name is required. For example, {"event":"e","params":{...}} goes to
                // DataAnalyzeUtils.track, while {"event":"e"} goes to EventTracker.trackEvent.
                if (!TextUtils.isEmpty(event)) {
                    if (obj != null) {
                        DataAnalyzeUtils.track(context, event, obj);
                    } else {
                        EventTracker.trackEvent(context, event);
                    }
                }
            } catch (Throwable t) {
                // Any tracking failure is swallowed so the JavaScript call still gets "ok".
                t.printStackTrace();
            }
        }
    }
}
