/*
 * Connects the SDK core to an optional MTS module that is found by fully qualified class name at
 * run time, so the core runs whether or not that module is packaged. The two lookups return the
 * module's classes or null. initMtsSdk and queryPurchasesAsync resolve the util class and call the
 * same-named method on it by reflection, and they do nothing when the module is absent. Receipt
 * verification never touches the module: it posts the given parameters to the server's MTS notify
 * endpoint and passes one text result to the listener.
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

public class MtsUtil {

    private static final String TAG = "hgsdk." + MtsUtil.class.getSimpleName();

    /**
     * Returns null instead of throwing when the class is not packaged, so callers must check. The
     * cast is unchecked, so nothing here confirms that the class extends BaseThird.
     */
    public static Class<? extends BaseThird> getThirdMts() {
        Class<? extends BaseThird> ret = null;
        try {
            Logger.d(TAG, "getThirdMts");
            ret = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.mts.ThirdMts");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdMts...return null");
        } catch (Exception e) {
        }
        return ret;
    }

    public static Class<?> getThirdMtsUtil() {
        Class<?> ret = null;
        try {
            Logger.d(TAG, "getThirdMtsUtil");
            ret = Class.forName("com.ralsatec.global.third.mts.ThirdMtsUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdMtsUtil...return null");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * A missing module, a missing method, or an exception thrown inside the module is only logged,
     * so initialization failures never reach the caller.
     */
    public static void initMtsSdk(Context context, String cpId) {
        try {
            Logger.d(TAG, "initMtsSdk");
            Class<?> thirdMtsUtil = getThirdMtsUtil();
            if (thirdMtsUtil == null) {
                return;
            }
            // getDeclaredMethod matches exact parameter types and skips inherited methods, so the
            // module must itself declare initMtsSdk(Context, String).
            Method method = thirdMtsUtil.getDeclaredMethod("initMtsSdk", Context.class, String.class);
            // The Class object is passed as the receiver, which Method.invoke ignores when the
            // target method is static.
            method.invoke(thirdMtsUtil, context, cpId);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    public static void queryPurchasesAsync(Context context) {
        try {
            Logger.d(TAG, "oneStore..startQueryTimer");
            Class<?> thirdMtsUtil = getThirdMtsUtil();
            if (thirdMtsUtil == null) {
                return;
            }
            Method method = thirdMtsUtil.getDeclaredMethod("queryPurchasesAsync",Context.class);
            method.invoke(thirdMtsUtil, context);
        } catch (Throwable e) {
            Logger.d(TAG, e.getMessage());
        }
    }

    /**
     * listener is used without a null check and receives exactly one string per request.
     */
    public static void verifyMtsReceipts(Context context, HashMap<String, Object> maps, final IResultListener listener) {
        HttpClient.post(context, ServerRegistry.ApiEndpoint.NOTIFY_MTS_ORDER.getFullUrl(), maps, new HttpCallback<BaseResponse>() {


            @Override
            public BaseResponse getResponseResultObject() {
                return new BaseResponse();
            }

            @Override
            public void onSuccess(BaseResponse responseResult, boolean isSuccessData) {
                Logger.d(TAG, "verifyMtsReceipts onSuccess code=" + responseResult.getCode() + ", msg=" + responseResult.getMsg());
                // Only server code 0 counts as success. Any other code is reported as it is: for
                // example, code 3 with msg "expired" gives "code:3 msg:expired". isSuccessData is
                // not consulted.
                if (responseResult.getCode() == 0) {
                    listener.onRet("success");
                } else {
                    listener.onRet("code:"+responseResult.getCode()+" msg:"+responseResult.getMsg());
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Logger.d(TAG, "verifyMtsReceipts onFailure code=" + statusCode + ", err=" + error_msg);
                // A transport or HTTP failure, for example status 500 with error "timeout", gives
                // "statusCode:500 msg:timeout", and the prefix tells it apart from a server
                // rejection.
                listener.onRet("statusCode:"+statusCode+" msg:"+error_msg);
            }

        });
    }

}
