/*
 * Serves one order per instance. The constructor stores the key in AppSecurity, builds the
 * PurchaseClient and connects at once, then reports setup and runs queryPurchasesAsync. Purchases
 * from the launched flow come back through the client's listener to onPurchaseUpdated. handleError
 * sorts errors from any step into login, update or generic callbacks. The caller decides when to
 * consume, log in or update, and destroy is the only place the connection ends.
 */
package com.ralsatec.global.third.onestore;

import android.app.Activity;

import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives one OneStore order: connects the PurchaseClient, then looks for an unconsumed purchase
 * of this order (developer payload = the SDK order number) and reports it, or launches the
 * purchase of the order's product. Results go to the CallBack.
 */
public class PurchaseManager {
    private static final String TAG = "hgsdk.plugin." + PurchaseManager.class.getSimpleName();

    public interface CallBack {
        void onPurchaseUpdated(List<PurchaseData> purchases);

        void onAcknowledgeFinished(PurchaseData purchase, IapResult result);

        void onConsumeFinished(PurchaseData purchase, IapResult result);

        void onPurchaseClientSetupFinished();

        void onNeedUpdate();

        void onNeedLogin();

        void onError(String message);
    }

    private final Activity mActivity;
    private final OrderResult mOrderResult;
    private final CallBack mCallBack;
    private PurchaseClient mPurchaseClient;

    public PurchaseManager(Activity activity, String base64PublicKey, OrderResult orderResult, CallBack callBack) {
        mActivity = activity;
        mOrderResult = orderResult;
        mCallBack = callBack;
        AppSecurity.setPublicKey(base64PublicKey);
        // Receives the results of the launched purchase flow. A null list is replaced by an empty
        // one.
        mPurchaseClient = PurchaseClient.newBuilder(activity).setBase64PublicKey(base64PublicKey).setListener((iapResult, purchases) -> {
            if (iapResult.isSuccess()) {
                mCallBack.onPurchaseUpdated(purchases != null ? purchases : new ArrayList<>());
            } else {
                handleError(iapResult);
            }
        }).build();
        // The connection starts inside the constructor, so the CallBack must be ready before
        // construction.
        startConnection(() -> {
            mCallBack.onPurchaseClientSetupFinished();
            queryPurchasesAsync();
        });
    }

    private void handleError(IapResult result) {
        // NEED_LOGIN and NEED_UPDATE get their own callbacks, which pair with launchLoginFlow and
        // launchUpdateOrInstall. Every other code becomes onError with code and message.
        switch (result.getResponseCode()) {
            case PurchaseClient.ResponseCode.RESULT_NEED_LOGIN:
                mCallBack.onNeedLogin();
                break;
            case PurchaseClient.ResponseCode.RESULT_NEED_UPDATE:
                mCallBack.onNeedUpdate();
                break;
            default:
                mCallBack.onError("responseCode:" + result.getResponseCode() + ",msg:" + result.getMessage());
        }
    }

    /**
     * Public, so it can be called again with another Runnable. onConnected runs only when setup
     * succeeds.
     */
    public void startConnection(final Runnable onConnected) {
        Logger.d(TAG, "startConnection");
        mPurchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult iapResult) {
                if (iapResult.isSuccess()) {
                    onConnected.run();
                } else {
                    handleError(iapResult);
                }
            }

            @Override
            public void onServiceDisconnected() {
                // A disconnect is only logged; no reconnect is attempted here.
                Logger.d(TAG, "onServiceDisconnected");
            }
        });
    }

    /**
     * An unconsumed purchase of this order is reported as it is; otherwise the order is bought.
     */
    public void queryPurchasesAsync() {
        mPurchaseClient.queryPurchasesAsync(PurchaseClient.ProductType.INAPP, (iapResult, purchases) -> {
            if (!iapResult.isSuccess()) {
                handleError(iapResult);
                return;
            }
            List<PurchaseData> mine = new ArrayList<>();
            if (purchases != null) {
                for (PurchaseData purchase : purchases) {
                    // Matching is by developer payload, which launchPurchaseFlow sets to the SDK
                    // order number, so purchases of other orders are ignored.
                    if (mOrderResult.getHgOrderNum().equals(purchase.getDeveloperPayload())) {
                        mine.add(purchase);
                    }
                }
            }
            // Example: if an earlier attempt at order A was paid but never consumed, the query
            // finds it and reports it instead of charging again. With no match, the purchase flow
            // starts.
            if (mine.isEmpty()) {
                launchPurchaseFlow();
            } else {
                mCallBack.onPurchaseUpdated(mine);
            }
        });
    }

    private void launchPurchaseFlow() {
        PurchaseFlowParams params = PurchaseFlowParams.newBuilder()
                .setProductId(mOrderResult.getGoodsId())
                .setProductType(PurchaseClient.ProductType.INAPP)
                .setDeveloperPayload(mOrderResult.getHgOrderNum())
                .build();
        // The returned result only says whether the flow started; the purchase itself arrives in
        // the builder's listener.
        IapResult result = mPurchaseClient.launchPurchaseFlow(mActivity, params);
        if (!result.isSuccess()) {
            handleError(result);
        }
    }

    public void launchLoginFlow(IapResultListener listener) {
        mPurchaseClient.launchLoginFlowAsync(mActivity, listener);
    }

    public void launchUpdateOrInstall(IapResultListener listener) {
        mPurchaseClient.launchUpdateOrInstallFlow(mActivity, listener);
    }

    public void consumeAsync(PurchaseData purchase) {
        // The callback passes the caller's purchase object, not the one the store returns.
        mPurchaseClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseData(purchase).build(),
                (iapResult, purchaseData) -> mCallBack.onConsumeFinished(purchase, iapResult));
    }

    public void destroy() {
        if (mPurchaseClient != null) {
            // The field is nulled, so a second destroy does nothing.
            mPurchaseClient.endConnection();
            mPurchaseClient = null;
        }
    }
}
