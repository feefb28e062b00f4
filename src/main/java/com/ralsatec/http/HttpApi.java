/*
 * Sends a web info request for a page id to the current server URL plus WEB_INFO_PATH through
 * HttpClient, and turns the reply into one IGetWebInfo call. A reply with code 0 gives onSuccess
 * with the whole response JSON; any other code, or a transport error, gives onFailed.
 * WebInfoResult keeps the raw JSON so the caller can parse it itself.
 */
package com.ralsatec.http;

import android.app.Activity;

import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.listener.IGetWebInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Requests of the in-game browser to the SDK's server. */
public class HttpApi {

    /** Path of the web info request, after the current server's URL. */
    public static final String WEB_INFO_PATH = "v1/sys/webInfo.lg";

    private static final HttpApi instance = new HttpApi();

    public static HttpApi getInstance() {
        return instance;
    }

    /** Asks the server for the web info of a page id; the listener hears it on the main thread. */
    public void getWebInfo(Activity activity, String webId, final IGetWebInfo listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("webId", webId);
        // The server URL is read at call time, so a change in ServerRegistry applies from the next
        // request on.
        HttpClient.request(activity, ServerRegistry.getCurrentServerUrl() + WEB_INFO_PATH, params,
                new HttpCallback<WebInfoResult>() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        listener.onFailed(errorCode, msg);
                    }

                    @Override
                    public void onSuccess(WebInfoResult result, boolean warning) {
                        // A reply that arrived but carries a nonzero code is still a failure to
                        // the listener.
                        if (result.getCode() == 0) {
                            listener.onSuccess(result.json);
                        } else {
                            listener.onFailed(result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public WebInfoResult getResponseResultObject() {
                        return new WebInfoResult();
                    }
                });
    }

    /** The answer as it came, for WebInfo.parse. */
    static class WebInfoResult extends BaseResponse {
        String json;

        @Override
        public void parseJson(JSONObject jsonObject) {
            super.parseJson(jsonObject);
            // Keeps the whole object, including code and msg, not just a data field.
            json = jsonObject.toString();
        }
    }
}
