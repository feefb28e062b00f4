/*
 * Links the SDK core to an optional Samsung module looked up by class name at run time, so the
 * core runs without that module on the class path. The util-class lookup feeds
 * queryPurchasesAsync, which invokes the module's same-named method by reflection and logs any
 * failure. A shared-preferences flag records whether Samsung payment is enabled:
 * saveSamsungEnableStatus sets it and samsungPayStatusEnable reads it. verifySamsungReceipts posts
 * order data to the server's Samsung notify endpoint and passes a single text result to the
 * listener.
 */
package com.ralsatec.global.reflect;

import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.constants.SdkKeys;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SamsungUtil {
    private static final String TAG = "hgsdk." + SamsungUtil.class.getSimpleName();


    /**
     * Returns null if the class is absent. The cast is unchecked, so a class that does not extend
     * BaseThird is not caught here.
     */
    public static Class<? extends BaseThird> getThirdSamsung() {
        Class<? extends BaseThird> ret = null;
        try {
            Logger.d(TAG, "getThirdSamsung");
            ret = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.samsung.ThirdSamsung");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdSamsung...return null");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Null here makes queryPurchasesAsync return without doing anything.
     */
    public static Class<?> getThirdSamsungUtil() {
        Class<?> ret = null;
        try {
            Logger.d(TAG, "getThirdSamsungUtil");
            ret = Class.forName("com.ralsatec.global.third.samsung.ThirdSamsungUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdSamsungUtil...return null");
        } catch (Exception e) {
        }
        return ret;
    }

    public static void queryPurchasesAsync(Context context) {
        try {
            Logger.d(TAG, "samsung..startQueryTimer");
            Class<?> thirdSamsungUtil = getThirdSamsungUtil();
            if (thirdSamsungUtil == null) {
                return;
            }
            // The module must declare queryPurchasesAsync(Context) itself, since getDeclaredMethod
            // ignores inherited methods and needs exact parameter types.
            Method method = thirdSamsungUtil.getDeclaredMethod("queryPurchasesAsync", Context.class);
            method.invoke(thirdSamsungUtil, context);
        } catch (Throwable e) {
            // Errors as well as exceptions end here, so purchase queries never throw to the
            // caller.
            Logger.d(TAG, e.getMessage());
        }
    }

    /**
     * True only for the exact stored string "true". An absent or empty value gives false, and so
     * does "True", because equals is case-sensitive.
     */
    public static boolean samsungPayStatusEnable(Context context) {
        boolean result = false;
        String samsungEnableStatus = ConfigUtil.readConfigFromSharedPreferences(context, SdkKeys.samsungPayStatusKey);
        if (!TextUtils.isEmpty(samsungEnableStatus)) {
            result = "true".equals(samsungEnableStatus) ? true : false;
        }
        return result;
    }

    public static void saveSamsungEnableStatus(Context context) {
        // Nothing in this class writes another value, so the enabled state is permanent once
        // saved.
        ConfigUtil.writeConfig2SharedPreferences(context, SdkKeys.samsungPayStatusKey, "true");
    }

    public static void verifySamsungReceipts(Context context, HashMap<String, Object> maps, final IResultListener listener) {
        HttpClient.post(context, ServerRegistry.ApiEndpoint.NOTIFY_SAMSUNG_ORDER.getFullUrl(), maps, new HttpCallback<BaseResponse>() {


            @Override
            public BaseResponse getResponseResultObject() {
                return new BaseResponse();
            }

            @Override
            public void onSuccess(BaseResponse responseResult, boolean isSuccessData) {
                Logger.d(TAG, "verifySamsungReceipts onSuccess code=" + responseResult.getCode() + ", msg=" + responseResult.getMsg());
                // Code 0 is the only success. For example, code 7 with msg "used" gives "code:7
                // msg:used".
                if (responseResult.getCode() == 0) {
                    listener.onRet("success");
                } else {
                    listener.onRet("code:"+responseResult.getCode()+" msg:"+responseResult.getMsg());
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Logger.d(TAG, "verifySamsungReceipts onFailure code=" + statusCode + ", err=" + error_msg);
                // For example, status 503 with error "busy" gives "statusCode:503 msg:busy", which
                // keeps the transport failure distinct from a server-side rejection.
                listener.onRet("statusCode:"+statusCode+" msg:"+error_msg);
            }

        });
    }

}
