/*
 * Links the SDK core to an optional TapTap module looked up by class name at run time, so the core
 * runs whether or not that module is bundled. init and queryPurchasesAsync resolve the util class
 * and call initTapTapSdk or queryPurchasesAsync on it by reflection; they do nothing when it is
 * missing and log any failure. verifyTapTapReceipts does not touch the module: it posts order data
 * to the server's TapTap notify endpoint and reports one string to the listener.
 */
package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;

public class TapTapUtil {
    private static final String TAG = "hgsdk." + TapTapUtil.class.getSimpleName();

    /**
     * Returns null when the class is not packaged. The cast is unchecked, so its BaseThird type is
     * not confirmed here.
     */
    public static Class<? extends BaseThird> getThirdTapTap() {
        Class<? extends BaseThird> ret = null;
        try {
            Logger.d(TAG, "getThirdTapTap");
            ret = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.taptap.ThirdTapTap");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdTapTap...return null");
        } catch (Exception e) {
        }
        return ret;
    }

    public static Class<?> getThirdTapTapUtil() {
        Class<?> ret = null;
        try {
            Logger.d(TAG, "getThirdTapTapUtil");
            ret = Class.forName("com.ralsatec.global.third.taptap.ThirdTapTapUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdTapTapUtil...return null");
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Passes clientId and clientSecret to the module in that order, and a missing module, a
     * missing method or any thrown exception is only logged.
     */
    public static void init(String clientId, String clientSecret) {
        try {
            Logger.d(TAG, "initTapTapSdk");
            Class<?> thirdTapTapUtil = getThirdTapTapUtil();
            if (thirdTapTapUtil == null) {
                return;
            }
            // The module must itself declare initTapTapSdk(String, String), because inherited or
            // differently typed methods are not found.
            Method method = thirdTapTapUtil.getDeclaredMethod("initTapTapSdk", String.class, String.class);
            // The Class object is the receiver, which Method.invoke ignores when the target is
            // static.
            method.invoke(thirdTapTapUtil, clientId, clientSecret);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    public static void queryPurchasesAsync(Context context) {
        try {
            Logger.d(TAG, "TapTap..startQueryTimer");
            Class<?> thirdTapTapUtil = getThirdTapTapUtil();
            if (thirdTapTapUtil == null) {
                return;
            }
            Method method = thirdTapTapUtil.getDeclaredMethod("queryPurchasesAsync",Context.class);
            method.invoke(thirdTapTapUtil, context);
        } catch (Throwable e) {
            // Catching Throwable keeps Errors from the lookup or the module call from reaching the
            // caller.
            Logger.d(TAG, e.getMessage());
        }
    }

    public static void verifyTapTapReceipts(Context context, HashMap<String, Object> maps, final IResultListener listener) {
        HttpClient.post(context, ServerRegistry.ApiEndpoint.NOTIFY_TAPTAP_ORDER.getFullUrl(), maps, new HttpCallback<BaseResponse>() {

            @Override
            public BaseResponse getResponseResultObject() {
                return new BaseResponse();
            }

            @Override
            public void onSuccess(BaseResponse responseResult, boolean isSuccessData) {
                Logger.d(TAG, "verifyTapTapReceipts onSuccess code=" + responseResult.getCode() + ", msg=" + responseResult.getMsg());
                // Only code 0 is success. For example, code 4 with msg "invalid" gives "code:4
                // msg:invalid".
                if (responseResult.getCode() == 0) {
                    listener.onRet("success");
                } else {
                    listener.onRet("code:"+responseResult.getCode()+" msg:"+responseResult.getMsg());
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Logger.d(TAG, "verifyTapTapReceipts onFailure code=" + statusCode + ", err=" + error_msg);
                // For example, status 502 with error "bad gateway" gives "statusCode:502 msg:bad
                // gateway", and callers can tell it from a server rejection by the prefix.
                listener.onRet("statusCode:"+statusCode+" msg:"+error_msg);
            }

        });
    }

}
