/*
 * Entry calls for the game: init prepares the SDK's global state and asks the server for login
 * settings, and the other calls act on the logged-in account kept in Global. Each network call
 * goes through HttpClient with a ReflectCallback that turns the response into a typed object. A
 * non-zero code in a parsed response is sent down the failure path, so the listener hears state 0
 * only on real success. init must run first, since it sets the context, config, server registry
 * and common params that later requests use.
 */
package com.ralsatec.global;

import android.app.Activity;
import android.content.Context;

import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.domain.LoginConfig;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.env.device.DeviceInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.SdkState;
import com.ralsatec.global.httplibrary.HttpUtils;
import com.ralsatec.global.httplibrary.InitParams;
import com.ralsatec.global.httplibrary.ReflectCallback;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;

/**
 * The game's entry to the SDK: init with the game's Config, then logout and the account password.
 * Results reach an OnResultListener as an Intent with "state" (0 = success) and "msg".
 */
public class SDKManager {
    public static final String TAG = "hgsdk.SDKManager";

    /**
     * Points the SDK at the Config's server, starts the HTTP layer and the store modules present, and asks
     * the server for the login settings (INIT). The answer (LoginConfig) is kept in Global; the
     * listener, when given, hears state 0, or the error code and message.
     */
    public static void init(Context context, Config config, final OnResultListener listener) {
        // The application context is stored instead of the caller's, so Global does not hold an
        // activity.
        final Context app = context.getApplicationContext();
        Global.getInstance().setContext(app);
        Global.getInstance().setConfig(config);
        // The registry takes the Config's servers before any endpoint URL is built, including
        // INIT's below.
        ServerRegistry.applyConfig(config);
        HttpUtils.getInstance().initialize(new InitParams(app));
        // Common params are computed once here from the config and the device; changing the Config
        // after init does not update them.
        HttpUtils.commonParams = commonParams(app, config);
        ThirdController.initStores(app);

        HttpClient.request(app, ServerRegistry.ApiEndpoint.INIT.getFullUrl(), new HashMap<String, Object>(),
                new ReflectCallback<LoginConfig>(LoginConfig.class) {
                    @Override
                    public void onSuccess(LoginConfig result, boolean warning) {
                        // Example: a parsed answer with code 3 goes to onFailure(3, msg), so the
                        // listener hears 3 and SdkState stays as it was.
                        if (result.getCode() != 0) {
                            onFailure(result.getCode(), result.getMsg());
                            return;
                        }
                        Global.getInstance().setLoginConfig(result);
                        // The SDK is marked enabled only after the login settings are stored.
                        SdkState.setEnabled(true);
                        Logger.d(TAG, "init " + result);
                        Global.getInstance().notifyResult(listener, 0, "success");
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        Logger.d(TAG, "init failed " + errorCode + " " + msg);
                        // A failure code of 0 becomes -1, because 0 means success to the listener.
                        Global.getInstance().notifyResult(listener, errorCode == 0 ? -1 : errorCode, msg);
                    }
                });
    }

    /**
     * Values every request carries (as HttpUtils' common params): the game's ids, the device and
     * the language.
     */
    private static HashMap<String, String> commonParams(Context context, Config config) {
        // The keys are the same for every request; deviceId and lang are read from DeviceInfo at
        // init time.
        HashMap<String, String> params = new HashMap<>();
        params.put("gameId", config.getGameId());
        params.put("projectId", config.getProjectId());
        params.put("productCode", config.getProductCode());
        params.put("deviceId", DeviceInfo.getDeviceNumber(context));
        params.put("lang", DeviceInfo.getLanguage(context));
        return params;
    }

    public static Config getConfig() {
        return Global.getInstance().getConfig();
    }

    /**
     * Forgets the logged-in account; the next login screen offers the login history instead of
     * logging in again by itself.
     */
    public static void logout(Activity activity) {
        // Clears the account and the pre-token in Global and sets the logout flags; no request is
        // sent and no listener is told.
        Global.getInstance().setLoginResult(null);
        Global.getInstance().setPreToken("");
        ConstantUtils.hasInvokeSdkLogout = true;
        ConstantUtils.sIsAutoLogin = false;
    }

    /**
     * Sets the password of the logged-in account (SET_PWD). On success the login result records
     * that the account has a password.
     */
    public static void setAccountPassword(Activity activity, String password, final OnResultListener listener) {
        final UserInfo2 user = Global.getInstance().getLoginResult();
        // Without a logged-in account, the listener hears -1 with the login-first message and
        // nothing is sent.
        if (user == null) {
            Global.getInstance().notifyResult(listener, -1, ErrorMessage.LOGIN_FIRST.getMessage(activity));
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", user.getAccessToken());
        params.put("suid", user.getSuid());
        params.put("password", password);
        // Sent as a POST carrying the current token and suid.
        HttpClient.post(activity, ServerRegistry.ApiEndpoint.SET_PWD.getFullUrl(), params,
                new ReflectCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(BaseResponse result, boolean warning) {
                        if (result.getCode() != 0) {
                            onFailure(result.getCode(), result.getMsg());
                            return;
                        }
                        // Marks the UserInfo2 read at call time; if the account changed in the
                        // meantime, the current login result is not touched.
                        user.setPwdStatus(1);
                        Global.getInstance().notifyResult(listener, 0, result.getMsg());
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Server errors reach the listener with their own code, and 0 is mapped to
                        // -1 as in init.
                        Global.getInstance().notifyResult(listener, errorCode == 0 ? -1 : errorCode, msg);
                    }
                });
    }
}
