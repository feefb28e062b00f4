// Stand-in for the AppBazar (MTS) SDK (ru.appbazar.sdk), which is not served: the members the SDK
// calls only.
package ru.appbazar.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import ru.appbazar.sdk.model.NewPurchaseResult;
import ru.appbazar.sdk.model.PurchaseParams;
import ru.appbazar.sdk.model.SdkRequestResult;

/**
 * Answers on the main thread. A purchase flow answers a cancelled result unless a test has called
 * setTestPurchase for that product; a paid purchase stays unfilled until fillOrder, and
 * restorePurchases hands the unfilled ones to the new-purchase listener.
 */
public class SdkApiClientDispatcher {
    private static final List<String> testPurchases = new ArrayList<>();
    private static final List<NewPurchaseResult> unfilled = new ArrayList<>();
    private static int purchaseCount;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String cpId;
    private Function1<? super NewPurchaseResult, ?> newPurchaseListener;

    /**
     * Tests only: the next purchase flow for this product is paid.
     */
    public static synchronized void setTestPurchase(String productId) {
        testPurchases.add(productId);
    }

    /**
     * Tests only: forget the set purchases and the unfilled ones.
     */
    public static synchronized void resetTestPurchases() {
        testPurchases.clear();
        unfilled.clear();
    }

    private SdkApiClientDispatcher(String cpId) {
        this.cpId = cpId;
    }

    public static SdkApiClientDispatcher create(Context context, String cpId) {
        return new SdkApiClientDispatcher(cpId);
    }

    public void setNewPurchaseListener(Function1<? super NewPurchaseResult, ?> listener) {
        this.newPurchaseListener = listener;
    }

    public void restorePurchases() {
        List<NewPurchaseResult> list;
        synchronized (SdkApiClientDispatcher.class) {
            list = new ArrayList<>(unfilled);
        }
        for (NewPurchaseResult purchase : list) {
            main.post(() -> {
                if (newPurchaseListener != null) {
                    newPurchaseListener.invoke(purchase);
                }
            });
        }
    }

    public void purchase(Activity activity, PurchaseParams params, Function1<? super NewPurchaseResult, ?> onResult,
                         Function1<? super Throwable, ?> onFailure, Function1<? super Throwable, ?> onError) {
        if (TextUtils.isEmpty(cpId)) {
            main.post(() -> onError.invoke(new IllegalStateException("SDK is not initialized: empty cp id")));
            return;
        }
        if (TextUtils.isEmpty(params.getProductId())) {
            main.post(() -> onFailure.invoke(new IllegalArgumentException("unknown product")));
            return;
        }
        NewPurchaseResult result;
        synchronized (SdkApiClientDispatcher.class) {
            if (testPurchases.remove(params.getProductId())) {
                purchaseCount++;
                String orderId = "MTS-" + purchaseCount;
                String receipt;
                try {
                    receipt = new JSONObject().put("orderId", orderId).put("productId", params.getProductId())
                            .put("developerPayload", params.getDeveloperPayload()).put("cpId", cpId).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                result = new NewPurchaseResult(true, orderId, params.getProductId(), params.getDeveloperPayload(), receipt);
                unfilled.add(result);
            } else {
                result = new NewPurchaseResult(false, null, params.getProductId(), params.getDeveloperPayload(), null);
            }
        }
        main.post(() -> onResult.invoke(result));
    }

    public void fillOrder(String orderId, Function1<? super SdkRequestResult, ?> onResult) {
        boolean found = false;
        synchronized (SdkApiClientDispatcher.class) {
            for (NewPurchaseResult p : unfilled) {
                if (p.getOrderId().equals(orderId)) {
                    unfilled.remove(p);
                    found = true;
                    break;
                }
            }
        }
        SdkRequestResult result = new SdkRequestResult(orderId, found, found ? "" : "order not found");
        main.post(() -> onResult.invoke(result));
    }
}
