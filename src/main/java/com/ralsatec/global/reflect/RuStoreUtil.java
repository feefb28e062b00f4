/*
 * Connects the SDK core to an optional RuStore module found by class name at run time, and records
 * in shared preferences whether RuStore payment has been enabled. init and queryPurchasesAsync
 * resolve the module's util class and call initSdk or queryPurchasesAsync on it reflectively; they
 * do nothing if the module is absent and log any failure. saveRuStoreEnableStatus and
 * rustorePayStatusEnable write and read the same preference key, so the flag persists across
 * restarts. Receipt checks post to the server's RuStore notify endpoint and report one text result
 * to the listener.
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

public class RuStoreUtil {
    private static final String TAG = "hgsdk." + RuStoreUtil.class.getSimpleName();

    /**
     * Returns null when the class is not packaged. The cast is unchecked, so its BaseThird type is
     * not verified here.
     */
    public static Class<? extends BaseThird> getThirdRuStore() {
        Class<? extends BaseThird> ret = null;
        try {
            Logger.d(TAG, "getThirdRuStore");
            ret = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.rustore.ThirdRuStore");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdRuStore...return null");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Both reflective calls below depend on this class name exactly matching the packaged module
     * class, and a mismatch turns them into silent no-ops.
     */
    public static Class<?> getThirdRuStoreUtil() {
        Class<?> ret = null;
        try {
            Logger.d(TAG, "getThirdRuStoreUtil");
            ret = Class.forName("com.ralsatec.global.third.rustore.ThirdReStoreUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdRuStoreUtil...return null");
        } catch (Exception e) {
        }
        return ret;
    }
    /**
     * The public method is init, but the module method it calls is initSdk(String). Any failure,
     * including a missing method, is only logged.
     */
    public static void init(String licenceKey) {
        try {
            Logger.d(TAG, "initRuStoreSdk");
            Class<?> thirdRuStoreUtil = getThirdRuStoreUtil();
            if (thirdRuStoreUtil == null) {
                return;
            }
            Method method = thirdRuStoreUtil.getDeclaredMethod("initSdk", String.class);
            // The Class object serves as the receiver, which Method.invoke ignores for a static
            // target.
            method.invoke(thirdRuStoreUtil, licenceKey);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
    }
    public static void queryPurchasesAsync(Context context) {
        try {
            Logger.d(TAG, "RuStore..startQueryTimer");
            Class<?> thirdRuStoreUtil = getThirdRuStoreUtil();
            if (thirdRuStoreUtil == null) {
                return;
            }
            Method method = thirdRuStoreUtil.getDeclaredMethod("queryPurchasesAsync", Context.class);
            method.invoke(thirdRuStoreUtil, context);
        } catch (Throwable e) {
            // Catching Throwable keeps Errors from the reflective call inside this method as well.
            Logger.d(TAG, e.getMessage());
        }
    }

    /**
     * Returns true only when the stored value is exactly "true". A missing or empty value, or for
     * example "TRUE", gives false because equals is case-sensitive.
     */
    public static boolean rustorePayStatusEnable(Context context) {
        boolean result = false;
        String rustoreEnableStatus = ConfigUtil.readConfigFromSharedPreferences(context, SdkKeys.ruStorePayStatusKey);
        if (!TextUtils.isEmpty(rustoreEnableStatus)) {
            result = "true".equals(rustoreEnableStatus) ? true : false;
        }
        return result;
    }

    public static void saveRuStoreEnableStatus(Context context) {
        // No method here clears this flag, so once saved, rustorePayStatusEnable keeps returning
        // true.
        ConfigUtil.writeConfig2SharedPreferences(context, SdkKeys.ruStorePayStatusKey, "true");
    }

    public static void verifyRuStoreReceipts(Context context, HashMap<String, Object> maps, final IResultListener listener) {
        HttpClient.post(context, ServerRegistry.ApiEndpoint.NOTIFY_RUSTORE_ORDER.getFullUrl(), maps, new HttpCallback<BaseResponse>() {


            @Override
            public BaseResponse getResponseResultObject() {
                return new BaseResponse();
            }

            @Override
            public void onSuccess(BaseResponse responseResult, boolean isSuccessData) {
                Logger.d(TAG, "verifyRuStoreReceipts onSuccess code=" + responseResult.getCode() + ", msg=" + responseResult.getMsg());
                // Only server code 0 is success. Otherwise, for example, code 2 with msg "denied"
                // gives "code:2 msg:denied".
                if (responseResult.getCode() == 0) {
                    listener.onRet("success");
                } else {
                    listener.onRet("code:"+responseResult.getCode()+" msg:"+responseResult.getMsg());
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Logger.d(TAG, "verifyRuStoreReceipts onFailure code=" + statusCode + ", err=" + error_msg);
                // For example, status 404 with error "not found" gives "statusCode:404 msg:not
                // found", and the prefix tells it apart from a server rejection.
                listener.onRet("statusCode:"+statusCode+" msg:"+error_msg);
            }

        });
    }

}
