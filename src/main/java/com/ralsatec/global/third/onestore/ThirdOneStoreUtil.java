/*
 * Handles OneStore in-app purchases that still need delivery: it queries the store for owned
 * in-app items, checks each signature locally, sends the passing ones to the server for receipt
 * verification and consumes those the server accepts. All state is static and shared: init must
 * run first to store the public key, and the first queryPurchasesAsync call builds the purchase
 * client that consumeAsync later reuses. Store requests go through executeServiceRequest, which
 * runs them at once when setup already succeeded and otherwise starts a connection that runs them
 * on success. Queries arriving within two seconds of the last accepted one are dropped.
 */
package com.ralsatec.global.third.onestore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.QueryPurchasesListener;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.reflect.OneStoreUtil;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;
import java.util.List;

public class ThirdOneStoreUtil {
    private static final String TAG = "hgsdk.plugin." + ThirdOneStoreUtil.class.getSimpleName();
    /**
     * Built lazily on the first query and reused after that. consumeAsync uses it directly, so it
     * works only after a query has built it.
     */
    private static PurchaseClient mPurchaseClient = null;
    /**
     * Set once setup succeeds and cleared on failure or disconnect. executeServiceRequest reads it
     * to choose between running the request directly and reconnecting first.
     */
    private static boolean isServiceConnected = false;
    /**
     * Time of the last query that passed the interval check. It is used to drop calls less than
     * DEFAULT_INTERVAL ms apart.
     */
    private static long lastStartQueryTimerTimestamp = 0;
    private static final long DEFAULT_INTERVAL = 2000;// 2秒
    private static String base64PublicKey;

    /**
     * Must run before queryPurchasesAsync. The key is used to build the purchase client and,
     * through AppSecurity, to check signatures, and an empty key makes every query return early.
     */
    public static void init(String pk) {
        base64PublicKey = pk;
        AppSecurity.setPublicKey(pk);
    }

    /**
     * Runs executeOnSuccess only after setup reports success. On failure the pending request is
     * logged and dropped, not retried here.
     */
    private static void startConnection(final Runnable executeOnSuccess) {
        Logger.d(TAG, "startConnection");
        mPurchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onServiceDisconnected() {
                // The next request reconnects.
                isServiceConnected = false;
                Log.d(TAG, "ThirdOneStoreUtil...onServiceDisconnected");
            }

            @Override
            public void onSetupFinished(IapResult iapResult) {
                if (iapResult != null && iapResult.isSuccess()) {
                    if (executeOnSuccess != null) {
                        // The connected flag is set only when there is a runnable to execute, so a
                        // successful setup without one leaves the flag unchanged.
                        isServiceConnected = true;
                        executeOnSuccess.run();
                    }
                } else {
                    isServiceConnected = false;
                    if(iapResult != null) {
                        Log.d(TAG, "ThirdOneStoreUtil...iapResult..error:" + iapResult.getMessage());
                    } else {
                        Log.d(TAG, "ThirdOneStoreUtil...iapResult is null");
                    }
                }
            }
        });
    }

    private static void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startConnection(runnable);
        }
    }

    public static void queryPurchasesAsync(final Context mContext) {
        try {
            // Example: calls at 10000 and 11500 ms differ by 1500, which is below 2000, so the
            // second returns; a call at 12000 ms proceeds.
            if (System.currentTimeMillis() - lastStartQueryTimerTimestamp < DEFAULT_INTERVAL) {
                Logger.d("needn't queryPurchasesAsync, timestamp too short");
                return;
            }

            // Stamped before the key check, so even a call that then returns for an empty key
            // opens a new two-second window.
            lastStartQueryTimerTimestamp = System.currentTimeMillis();

            if (TextUtils.isEmpty(base64PublicKey)) {
                Log.d(TAG, "queryPurchasesAsync..base64PublicKey is empty");
                return;
            }

            if (mPurchaseClient == null) {
                // The builder's purchase listener ignores updates; this class gets its results
                // through the query listener below.
                mPurchaseClient = PurchaseClient.newBuilder(mContext).setBase64PublicKey(base64PublicKey).setListener((iapResult, list) -> {
                    // to do nothing
                }).build();
            }

            executeServiceRequest(() -> {
                Log.d(TAG, "queryPurchasesAsync..Setup successful. Querying inventory.");
                mPurchaseClient.queryPurchasesAsync("inapp", new QueryPurchasesListener() {
                    @Override
                    public void onPurchasesResponse(IapResult iapResult, List<PurchaseData> list) {
                        Log.d(TAG, "queryPurchasesAsync..onPurchasesResponse");
                        if (iapResult != null && iapResult.isSuccess()) {
                            // Successfully got purchases
                            if (list != null && list.size() > 0) {
                                for (PurchaseData purchaseData : list) {
                                    // Local check against the key from init. Only purchases that
                                    // pass go on to server verification and consumption; the rest
                                    // are logged and left alone.
                                    if (AppSecurity.verifyPurchase(purchaseData.getOriginalJson(), purchaseData.getSignature())) {
                                        notifyOrder(mContext, purchaseData);
                                    } else {
                                        Log.d(TAG, "queryPurchasesAsync..onPurchasesResponse..verifyPurchase fail");
                                    }
                                }
                            }
                        } else {
                            if (iapResult != null) {
                                Log.d(TAG, "queryPurchasesAsync..onPurchasesResponse..error:"+ iapResult.getMessage());
                            } else {
                                Log.d(TAG, "queryPurchasesAsync..onPurchasesResponse..iapResult is null");
                            }
                        }
                    }
                });
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the purchase only when the listener reports exactly "success". Any other status
     * leaves it unconsumed, so it can show up again in a later query.
     */
    private static void notifyOrder(final Context context, final PurchaseData purchaseData) {
        handleNotifyOrder(context, purchaseData, status -> {
            if(status.equals("success")) {
                // consume the purchase once the order was verified
                consumeAsync(purchaseData);
            } else {
                Log.d(TAG, "ThirdOneStoreUtil..notifyOrder failed");
            }
        });
    }

    /**
     * 消耗Async接口，异步接口
     */
    private static void consumeAsync(PurchaseData purchaseData) {
        if (purchaseData == null) {
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseData(purchaseData)
                .build();
        // A null result, a null purchase or an unsuccessful code counts as failure and is only
        // logged. On success, the purchase tokens are compared to confirm that the consumed item
        // is the one requested.
        mPurchaseClient.consumeAsync(consumeParams, (iapResult, purchaseData1) -> {
            if (purchaseData1 == null || iapResult == null || !iapResult.isSuccess()) {
                String errMsg = "";
                if (iapResult != null) {
                    errMsg = iapResult.getMessage();
                    Log.d(TAG, "doConsume consumeAsync failed, errMsg:" + errMsg);
                } else {
                    Log.d(TAG, "doConsume consumeAsync failed, iapResult is null");
                }
                return;
            }

            if (purchaseData1.getPurchaseToken().equals(purchaseData.getPurchaseToken())) {
                Log.d(TAG, "doConsume consumeAsync success");
            } else {
                Log.d(TAG, "doConsume consumeAsync failed");
            }
        });
    }

    /**
     * Used for purchases found by the query, which have no order record. The order number comes
     * from the developer payload, the amount is fixed at "0", the currency is empty, and the raw
     * JSON and signature are passed for the receipt check.
     */
    public static void handleNotifyOrder(final Context context, final PurchaseData purchaseData, IResultListener listener) {
        HashMap<String, Object> extraParams = new HashMap<>();
        extraParams.put("status", 0);
        extraParams.put("signature", purchaseData.getSignature());
        extraParams.put("data", purchaseData.getOriginalJson());
        extraParams.put("amount", "0");
        extraParams.put("currency", "");
        extraParams.put("hgOrderNum", purchaseData.getDeveloperPayload());

        OneStoreUtil.verifyOneStoreReceipts(context, extraParams, listener);
    }

    /**
     * Variant for a purchase tied to a known order. Amount, currency and order number come from
     * orderResult, and a ticket with the order id and raw JSON goes to analytics before the
     * receipt check.
     */
    public static void handleNotifyOrder(final Context context, final PurchaseData purchaseData, OrderResult orderResult, IResultListener listener) {
        HashMap<String, Object> extraParams = new HashMap<>();
        extraParams.put("status", 0);
        extraParams.put("signature", purchaseData.getSignature());
        extraParams.put("data", purchaseData.getOriginalJson());
        extraParams.put("amount", orderResult.getAmount());
        extraParams.put("currency", orderResult.getCurrency());
        extraParams.put("hgOrderNum", orderResult.getHgOrderNum());

        DataAnalyzeUtils.sendTicketToServer(context, null, null, purchaseData.getOrderId(), purchaseData.getOriginalJson(), "OneStore");
        OneStoreUtil.verifyOneStoreReceipts(context, extraParams, listener);
    }
}
