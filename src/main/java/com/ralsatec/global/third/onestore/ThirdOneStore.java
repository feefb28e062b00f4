/*
 * Connects the SDK's pay flow to the ONE store in-app billing client through a PurchaseManager
 * that calls back into this class. pay stores the order and listener, checks the public key from
 * init, and then builds the manager with this object as its callback, so later events arrive in
 * the CallBack methods. Updated purchases are signature-checked and reported to the server through
 * ThirdOneStoreUtil. They are consumed once the server answers "success", and a successful consume
 * becomes a PayResult. Login or module-update requests run the matching flow, reconnect and query
 * purchases again, and failures reach the listener on the main thread.
 */
package com.ralsatec.global.third.onestore;

import android.app.Activity;
import android.text.TextUtils;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseData;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;

import java.util.List;
import java.util.Map;

public class ThirdOneStore extends BaseThird implements PurchaseManager.CallBack {
    private static final String TAG = "hgsdk.plugin." + ThirdOneStore.class.getSimpleName();
    private PurchaseManager mPurchaseManager;
    /**
     * Replaced on every pay call and read later by notifyOrder and onConsumeFinished, so callbacks
     * always use the order from the latest pay.
     */
    private OrderResult mOrderResult;

    /**
     * Set only by init from "ONE_STORE_PUBLIC_KEY"; pay refuses to start while it is null or
     * empty.
     */
    private String base64PublicKey;
    /**
     * notifyOrder consumes only for this type, and onPurchaseUpdated always passes it.
     */
    private static final int PAY_TYPE_IN_APP = 0;
    private static final int PAY_TYPE_SUBS = 1;
    private OnPayListener mPayListener;


    public ThirdOneStore(Activity activity) {
        super(activity);
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.ONE_STORE;
    }

    @Override
    public void init(Map<String, Object> map) {
        Logger.d(TAG, "init");
        if (map != null) {
            // The value is cast to String, so a non-String under this key throws
            // ClassCastException here.
            base64PublicKey = (String) map.get("ONE_STORE_PUBLIC_KEY");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null when pay was never called.
        if (mPurchaseManager != null) {
            mPurchaseManager.destroy();
        }
    }

    @Override
    public boolean isSessionValid() {
        return false;
    }

    @Override
    public void login(OnLoginListener listener) {
    }

    @Override
    public void onPurchaseUpdated(List<PurchaseData> purchases) {
        // Each purchase is handled on its own, so every bad signature calls payFailed, and the
        // listener can hear more than once per batch.
        for (PurchaseData purchase : purchases) {
            if (AppSecurity.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                notifyOrder(purchase, PAY_TYPE_IN_APP);
            } else {
                payFailed("onPurchaseUpdated", "verifyPurchase fail");
            }
        }
    }

    @Override
    public void onAcknowledgeFinished(PurchaseData purchase, IapResult result) {
    }

    @Override
    public void onConsumeFinished(PurchaseData purchase, IapResult result) {
        // Amount, order number and currency come from the stored order, not from the purchase;
        // only signature and data come from the purchase.
        if (result.isSuccess()) {
            PayResult payResult = new PayResult();
            payResult
                .setStatus(0)
                .setSignature(purchase.getSignature())
                .setData(purchase.getOriginalJson())
                .setAmount(mOrderResult.getAmount())
                .setHgOrderNum(mOrderResult.getHgOrderNum())
                .setCurrency(mOrderResult.getCurrency());
            Logger.d("doConsume consumeAsync success");
            paySucceed(payResult);
        } else {
            // handle error
            payFailed("onConsumeFinished", "responseCode:" + result.getResponseCode() + ",msg:" + result.getMessage());
        }
    }

    @Override
    public void onPurchaseClientSetupFinished() {
    }

    @Override
    public void onNeedUpdate() {
        // The manager asks for this when the payment module must be updated or installed before
        // billing works.
        updateOrInstallPaymentModule();
    }

    @Override
    public void onNeedLogin() {
        // The manager asks for this when the user is not logged in to the store.
        launchLoginFlow();
    }

    @Override
    public void onError(String message) {
        payFailed("onError", message);
    }

    @Override
    public void pay(OrderResult orderResult, OnPayListener payListener) {
        try {
            Logger.d(TAG, "pay");
            mPayListener = payListener;
            mOrderResult = orderResult;
            // TextUtils.isEmpty is true for both null and "", so a missing init or a missing key
            // ends here; the listener is already stored, so it hears the failure.
            if (TextUtils.isEmpty(base64PublicKey)) {
                payFailed("pay", "64 pk is empty");
                return;
            }

            // Each pay creates a new manager bound to this callback, with the current key and
            // order.
            mPurchaseManager = new PurchaseManager(mActivity, base64PublicKey, mOrderResult, this);
        } catch (Exception ex) {
            // Exceptions raised while creating the manager are reported as a pay failure rather
            // than thrown to the caller.
            payFailed("pay", "pay...ex:" + ex.getMessage());
        }
    }

    /**
     * Launch the login flow if the user isn't logged in yet.
     */
    private void launchLoginFlow() {
        Logger.d(TAG, "launchLoginFlow");
        mPurchaseManager.launchLoginFlow(result -> {
            if (result.isSuccess()) {
                // After the authentication flow is successfully completed,
                // start connection to the PurchaseClient.
                mPurchaseManager.startConnection(() -> {
                    onPurchaseClientSetupFinished();
                    mPurchaseManager.queryPurchasesAsync();
                });
            } else {
                Logger.w(TAG, "launchLoginFlow() got an error response code: " + result.getResponseCode() + ",msg:" + result.getMessage());
                payFailed("launchLoginFlow", "login fail");
            }
        });
    }

    private void updateOrInstallPaymentModule() {
        Logger.d(TAG, "updateOrInstallPaymentModule");
        mPurchaseManager.launchUpdateOrInstall(result -> {
            if (result.isSuccess()) {
                // Same reconnect-and-query sequence as after login, run once the update or install
                // succeeds.
                mPurchaseManager.startConnection(() -> {
                    onPurchaseClientSetupFinished();
                    mPurchaseManager.queryPurchasesAsync();
                });
            } else {
                Logger.w(TAG, "launchUpdateOrInstall() got an error response code: " + result.getResponseCode());
                payFailed("updateOrInstallPaymentModule", "updateOrInstallPaymentModule fail");
            }
        });
    }

    private void notifyOrder(final PurchaseData purchase, final int payType) {
        // Logs the purchase before server verification, so this record exists even when
        // verification later fails.
        DataAnalyzeUtils.getTicketFromSDK(mActivity, purchase.getOrderId(), purchase.getOriginalJson(), mOrderResult, null, "OneStore Pay");
        ThirdOneStoreUtil.handleNotifyOrder(mActivity, purchase, mOrderResult, status -> {
            // Only the exact string "success" counts; any other status is logged with "0" and
            // reported as a verification failure.
            if (status.equals("success")) {
                DataAnalyzeUtils.getTicketFromServer(mActivity, mOrderResult, null, purchase.getOrderId(), purchase.getOriginalJson(), "OneStore", "1", "success");
                if (payType == PAY_TYPE_IN_APP) {
                    // Consumption happens only after the server accepted the receipt; its result
                    // returns through onConsumeFinished.
                    mPurchaseManager.consumeAsync(purchase);
                }
            } else {
                DataAnalyzeUtils.getTicketFromServer(mActivity, mOrderResult, null, purchase.getOrderId(), purchase.getOriginalJson(), "OneStore", "0", status);
                payFailed("notifyOrder", "verify receipt fail");
            }
        });
    }

    private void payFailed(String apiName, String reason) {
        Logger.d(TAG, apiName + " error: " + reason);
        // Posted to the main thread, and the listener is checked when the task runs, not when it
        // is posted.
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mPayListener != null) {
                mPayListener.onPayFailed(getChannel(), reason);
            }
        });
    }

    private void paySucceed(final PayResult result) {
        Logger.d(TAG, "paySucceed");
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mPayListener != null) {
                mPayListener.onPaySucceed(getChannel(), result);
            }
        });
    }
}
