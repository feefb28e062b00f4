/*
 * Two parts share the server notify call. handleNotifyOrder posts a Google Play purchase to the
 * server. A main-thread timer started by startQueryTimer repeatedly queries owned in-app
 * purchases, sends each eligible one through handleNotifyOrder, and consumes it when the server
 * answers success. The timer task and its BillingClient are static, so there is one of each per
 * process. stopQueryTimer cancels the task and closes the client, and startQueryTimer always stops
 * the previous timer before posting a new one.
 */
package com.ralsatec.global.third.google;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.AckResult;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.listener.IGoogleOrderListener;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * The server check of Google purchases, and the timer that, while no pay runs, looks for purchased
 * in-app goods that were never consumed, has the server check them and consumes those it accepts.
 */
public class ThirdGoogleUtil {
    private static final String TAG = "hgsdk." + ThirdGoogleUtil.class.getSimpleName();
    /**
     * Delay between query rounds in milliseconds: 60 × 1000 = 60000, one minute.
     */
    private static final long QUERY_INTERVAL = 60 * 1000;
    /**
     * Bound to the main looper, so every round and its rescheduling run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable queryTask;
    /**
     * Built lazily by queryPurchases and reused across rounds until stopQueryTimer ends its
     * connection.
     */
    private static BillingClient queryClient;

    /**
     * Sends the purchase to NOTIFY_ORDER. The listener gets "success" with the server's AckResult
     * when the server accepts it, otherwise a text naming the failure.
     */
    public static void handleNotifyOrder(Context context, Purchase purchase, final IGoogleOrderListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", 0);
        params.put("signature", purchase.getSignature());
        params.put("data", purchase.getOriginalJson());
        params.put("hgOrderNum", purchase.getAccountIdentifiers().getObfuscatedAccountId());
        params.put("orderId", purchase.getOrderId());
        HttpClient.post(context, ServerRegistry.ApiEndpoint.NOTIFY_ORDER.getFullUrl(), params, new HttpCallback<AckResult>() {
            @Override
            public AckResult getResponseResultObject() {
                return new AckResult();
            }

            @Override
            public void onSuccess(AckResult result, boolean warning) {
                Logger.d(TAG, "handleNotifyOrder onSuccess code=" + result.getCode() + ", msg=" + result.getMsg());
                // Only code 0 counts as accepted, and recheck consumes only on the exact text
                // "success".
                if (result.getCode() == 0) {
                    listener.onRet("success", result);
                } else {
                    listener.onRet("code:" + result.getCode() + " msg:" + result.getMsg(), result);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Logger.d(TAG, "handleNotifyOrder onFailure code=" + errorCode + ", err=" + msg);
                // Transport failures pass a null AckResult to the listener.
                listener.onRet("statusCode:" + errorCode + " msg:" + msg, null);
            }
        });
    }

    public static void startQueryTimer(Context context) {
        // Application context, so the repeating task does not hold on to the caller's activity.
        final Context appContext = context.getApplicationContext();
        stopQueryTimer();
        queryTask = new Runnable() {
            @Override
            public void run() {
                queryPurchases(appContext);
                // Rescheduled right after the query is started, without waiting for its async
                // result, so rounds keep a one-minute rhythm.
                handler.postDelayed(this, QUERY_INTERVAL);
            }
        };
        // The first round runs as soon as the main thread is free, not after a minute.
        handler.post(queryTask);
    }

    public static void stopQueryTimer() {
        if (queryTask != null) {
            handler.removeCallbacks(queryTask);
            queryTask = null;
        }
        if (queryClient != null) {
            // Ending the connection and clearing the field makes the next round build and connect
            // a new client.
            queryClient.endConnection();
            queryClient = null;
        }
    }

    private static void queryPurchases(final Context context) {
        if (queryClient == null) {
            // The builder requires a purchases listener, but it stays empty since no purchase flow
            // is launched from here.
            queryClient = BillingClient.newBuilder(context).setListener((billingResult, purchases) -> {
                // no purchase flow is launched from here
            }).enablePendingPurchases().build();
        }
        // Captured so the callbacks keep using this client even if stopQueryTimer clears the field
        // meanwhile.
        final BillingClient client = queryClient;
        final Runnable query = () -> client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        for (Purchase purchase : list) {
                            recheck(context, client, purchase);
                        }
                    }
                });
        if (client.isReady()) {
            query.run();
        } else {
            // A failed setup skips this round. The client stays unready, so the next round calls
            // startConnection again.
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        query.run();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Logger.d(TAG, "queryPurchases: onBillingServiceDisconnected");
                }
            });
        }
    }

    private static void recheck(Context context, final BillingClient client, final Purchase purchase) {
        // Pending purchases and those without an SDK order number are left alone. They are seen
        // again on the next round.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.getAccountIdentifiers() == null
                || TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
            return;
        }
        handleNotifyOrder(context, purchase, (code, ackResult) -> {
            if ("success".equals(code)) {
                // Consuming only after the server accepts means a rejected or failed notify leaves
                // the purchase owned, so it is sent again next round.
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (billingResult, purchaseToken) -> Logger.d(TAG, "recheck consume " + purchaseToken + ": " + billingResult.getResponseCode()));
            } else {
                Logger.d(TAG, "recheck " + purchase.getOrderId() + ": " + code);
            }
        });
    }
}
