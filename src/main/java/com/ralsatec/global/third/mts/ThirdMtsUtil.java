/*
 * Process-wide holder of the AppBazar client, created once by initMtsSdk and shared with ThirdMts
 * through getDispatcher. Purchases the store pushes outside a pay flow go through onNewPurchase.
 * There they are verified on the server with the developer payload as order number, then filled
 * via fillOrder. A failed fill leads to one more fill attempt through onFillOrderResult, and that
 * retry's result only reaches onFillOrderRetryResult, which logs it.
 */
package com.ralsatec.global.third.mts;

import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.reflect.MtsUtil;
import com.ralsatec.global.third.mts.callback.MtsFillOrderCallback;
import com.ralsatec.global.third.mts.callback.MtsFillOrderRetryCallback;
import com.ralsatec.global.third.mts.callback.MtsInitPurchaseCallback;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;

import ru.appbazar.sdk.api.SdkApiClientDispatcher;
import ru.appbazar.sdk.model.NewPurchaseResult;
import ru.appbazar.sdk.model.SdkRequestResult;

/**
 * Holds the one AppBazar client. Purchases the store hands over outside a pay flow (unfilled ones,
 * re-sent by queryPurchasesAsync) are checked on the server and then filled; a failed fill is
 * tried once more.
 */
public class ThirdMtsUtil {
    private static final String TAG = "hgsdk.plugin." + ThirdMtsUtil.class.getSimpleName();
    private static SdkApiClientDispatcher dispatcher;
    private static Context appContext;

    public static synchronized void initMtsSdk(Context context, String cpId) {
        // Once a client exists, later calls with any cpId are ignored, and an empty cpId never
        // creates one.
        if (dispatcher != null || TextUtils.isEmpty(cpId)) {
            return;
        }
        // Set before the new-purchase listener is registered, so appContext is set before any
        // new-purchase callback can arrive.
        appContext = context.getApplicationContext();
        dispatcher = SdkApiClientDispatcher.create(appContext, cpId);
        dispatcher.setNewPurchaseListener(new MtsInitPurchaseCallback(dispatcher));
    }

    static synchronized SdkApiClientDispatcher getDispatcher() {
        return dispatcher;
    }

    public static void queryPurchasesAsync(Context context) {
        SdkApiClientDispatcher client = getDispatcher();
        if (client != null) {
            // Asks the store to re-deliver purchases; they arrive through the new-purchase
            // listener, not as a return value.
            client.restorePurchases();
        }
    }

    /**
     * The notify parameters of a purchase; amount 0 and an empty currency when no order is known.
     */
    static HashMap<String, Object> notifyParams(NewPurchaseResult purchase, double amount, String currency, String hgOrderNum) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", 0);
        params.put("orderId", purchase.getOrderId());
        params.put("productId", purchase.getProductId());
        params.put("data", purchase.getReceipt());
        params.put("amount", amount);
        params.put("currency", currency);
        params.put("hgOrderNum", hgOrderNum);
        return params;
    }

    static void fillOrder(Context context, SdkApiClientDispatcher client, String orderId) {
        client.fillOrder(orderId, new MtsFillOrderCallback(context, client));
    }

    /**
     * Handles purchases delivered outside a pay flow. Unpaid ones are dropped without a server
     * call.
     */
    public static void onNewPurchase(final SdkApiClientDispatcher client, final NewPurchaseResult purchase) {
        if (!purchase.isPaid()) {
            return;
        }
        // The order number comes from the developer payload set at purchase time.
        MtsUtil.verifyMtsReceipts(appContext, notifyParams(purchase, 0, "", purchase.getDeveloperPayload()), status -> {
            if ("success".equals(status)) {
                fillOrder(appContext, client, purchase.getOrderId());
            } else {
                Logger.d(TAG, "restored purchase " + purchase.getOrderId() + ": " + status);
            }
        });
    }

    public static void onFillOrderResult(Context context, SdkApiClientDispatcher client, SdkRequestResult result) {
        // A successful first fill needs no further action; only a failure triggers the single
        // retry.
        if (!result.isSuccess()) {
            Logger.d(TAG, "fillOrder " + result.getOrderId() + " failed: " + result.getMessage() + ", retry");
            client.fillOrder(result.getOrderId(), new MtsFillOrderRetryCallback(context, client));
        }
    }

    public static void onFillOrderRetryResult(Context context, SdkApiClientDispatcher client, SdkRequestResult result) {
        // No further retry follows: a failed retry is only logged.
        Logger.d(TAG, "fillOrder retry " + result.getOrderId() + ": " + (result.isSuccess() ? "ok" : result.getMessage()));
    }
}
