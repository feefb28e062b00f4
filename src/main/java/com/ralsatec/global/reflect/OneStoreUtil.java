/*
 * Bridges the SDK core to an optional OneStore module located by class name at run time, so the
 * core works whether or not that module is bundled. Both lookups return a Class or null. init and
 * queryPurchasesAsync go through the util-class lookup and invoke a same-named method on it
 * reflectively; they return silently when the module is absent and print stack traces for other
 * failures. verifyOneStoreReceipts does not depend on the module: it posts order data to the
 * server's OneStore notify endpoint and reports only "success" or "fail".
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class OneStoreUtil {
    private static final String TAG = "hgsdk." + OneStoreUtil.class.getSimpleName();

    /**
     * Null means the module class is not on the class path, and init and queryPurchasesAsync treat
     * that as a silent no-op.
     */
    public static Class<?> getOneStoreUtils() {
        Class<?> ret = null;
        try {
            Logger.d(TAG, "getOneStoreUtils");
            ret = Class.forName("com.ralsatec.global.third.onestore.ThirdOneStoreUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getOneStoreUtils...return null");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns null when the class cannot be loaded. The cast is unchecked, so no BaseThird check
     * happens here.
     */
    public static Class<? extends BaseThird> getThirdOneStore() {
        Class<? extends BaseThird> ret = null;
        try {
            Logger.d(TAG, "getThirdOneStore");
            ret = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.onestore.ThirdOneStore");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdOneStore...return null");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Failures are printed with printStackTrace rather than through Logger, so they do not carry
     * this class's TAG.
     */
    public static void init(String licenceKey) {
        try {
            Class<?> oneStoreUtils = getOneStoreUtils();
            if (oneStoreUtils == null) {
                return;
            }
            // The module must declare init(String) itself, because an inherited or differently
            // typed method raises NoSuchMethodException.
            Method method = oneStoreUtils.getDeclaredMethod("init", String.class);
            method.invoke(oneStoreUtils, licenceKey);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // This exception wraps whatever the module's init threw, and its cause holds the
            // original error.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void queryPurchasesAsync(Context context) {
        try {
            Logger.d(TAG, "oneStore..startQueryTimer");
            Class<?> oneStoreUtils = getOneStoreUtils();
            if (oneStoreUtils == null) {
                return;
            }
            Method method = oneStoreUtils.getDeclaredMethod("queryPurchasesAsync",Context.class);
            method.invoke(oneStoreUtils, context);
        } catch (Throwable e) {
            // Catching Throwable means that even Errors from the lookup or from the module's
            // queryPurchasesAsync end here.
            e.printStackTrace();
        }
    }

    public static void verifyOneStoreReceipts(Context context, HashMap<String, Object> maps, final IResultListener resultListener) {
        HttpClient.post(context, ServerRegistry.ApiEndpoint.NOTIFY_ONE_STORE_ORDER.getFullUrl(), maps, new HttpCallback<BaseResponse>() {


            @Override
            public BaseResponse getResponseResultObject() {
                return new BaseResponse();
            }

            @Override
            public void onSuccess(BaseResponse responseResult, boolean isSuccessData) {
                Logger.d(TAG, "NotifyOrder onSuccess code=" + responseResult.getCode() + ", msg=" + responseResult.getMsg());
                // Only server code 0 counts as success.
                if (responseResult.getCode() == 0) {
                    resultListener.onRet("success");
                } else {
                    // The server's code and message are dropped here, so callers see only "fail"
                    // and must look in the log for the reason.
                    resultListener.onRet("fail");
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Logger.d(TAG, "NotifyOrder onFailure code=" + statusCode + ", err=" + error_msg);
                // An HTTP or network failure gives the same "fail" as a server rejection, and the
                // two cases differ only in the log.
                resultListener.onRet("fail");
            }

        });
    }
}
