/*
 * Store module that ThirdController creates for MTS_PAY. It only pays: login does nothing and
 * isSessionValid is always false. pay keeps the order and listener in fields. The AppBazar result
 * then flows through onPurchaseResult to server verification, fillOrder and the listener. Failure
 * and error callbacks end in payFailed, and every listener call is posted to the main thread.
 */
package com.ralsatec.global.third.mts;

import android.app.Activity;

import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.reflect.MtsUtil;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.third.mts.callback.MtsErrorCallback;
import com.ralsatec.global.third.mts.callback.MtsFailureCallback;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ru.appbazar.sdk.api.SdkApiClientDispatcher;
import ru.appbazar.sdk.model.NewPurchaseResult;
import ru.appbazar.sdk.model.PurchaseParams;

/**
 * MTS (AppBazar) payment channel: buys the order's product with the order number as payload, has
 * the server check the purchase (MtsUtil.verifyMtsReceipts), reports success and fills the order.
 */
public class ThirdMts extends BaseThird {
    private static final String TAG = "hgsdk.plugin." + ThirdMts.class.getSimpleName();
    private OrderResult mOrderResult;
    private OnPayListener mPayListener;

    public ThirdMts(Activity activity) {
        super(activity);
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.MTS_PAY;
    }

    @Override
    public void init(Map<String, Object> params) {
        // Reads the same meta-data key as ThirdController.initStores. initMtsSdk ignores the call
        // once a client exists, so each new activity's instance reuses that client.
        Object cpId = params != null ? params.get(ThirdController.MTS_CP_ID) : null;
        if (cpId != null) {
            ThirdMtsUtil.initMtsSdk(mActivity, cpId.toString());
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
    public void pay(OrderResult result, OnPayListener listener) {
        Logger.d(TAG, "pay");
        // Overwritten by each pay, so callbacks of an earlier pay report to whatever listener is
        // current.
        mOrderResult = result;
        mPayListener = listener;
        SdkApiClientDispatcher dispatcher = ThirdMtsUtil.getDispatcher();
        // Null when no MTS_CP_ID was configured or no init has run yet.
        if (dispatcher == null) {
            payFailed("mts sdk is not initialized");
            return;
        }
        PurchaseParams params = new PurchaseParams(result.getGoodsId(), result.getHgOrderNum(),
                result.getGameUserId(), result.isPromotionApplicable());
        // The SDK's Kotlin callback must return Unit, hence the explicit return.
        Function1<NewPurchaseResult, Unit> onResult = purchase -> {
            onPurchaseResult(dispatcher, purchase);
            return Unit.INSTANCE;
        };
        dispatcher.purchase(mActivity, params, onResult, new MtsFailureCallback(this), new MtsErrorCallback(this));
    }

    private void onPurchaseResult(final SdkApiClientDispatcher dispatcher, final NewPurchaseResult purchase) {
        // Captured once so the amount, currency and order number used in the async verify stay
        // those of this order even if another pay replaces the field.
        final OrderResult order = mOrderResult;
        // An unpaid result is reported as a cancel, not a failure.
        if (!purchase.isPaid()) {
            CommonUtils.runOnMainThread(mActivity, () -> {
                if (mPayListener != null) {
                    mPayListener.onPayCancel(getChannel());
                }
            });
            return;
        }
        MtsUtil.verifyMtsReceipts(mActivity, ThirdMtsUtil.notifyParams(purchase, order.getAmount(), order.getCurrency(), order.getHgOrderNum()), status -> {
            if (!"success".equals(status)) {
                payFailed("verify receipt fail: " + status);
                return;
            }
            // Filled only after the server accepted the receipt. A verify failure leaves the order
            // unfilled.
            ThirdMtsUtil.fillOrder(mActivity, dispatcher, purchase.getOrderId());
            // Success is reported right after the fill is started, without waiting for the fill
            // result.
            PayResult payResult = new PayResult()
                    .setStatus(0)
                    .setOrderId(purchase.getOrderId())
                    .setData(purchase.getReceipt())
                    .setAmount(order.getAmount())
                    .setHgOrderNum(order.getHgOrderNum())
                    .setCurrency(order.getCurrency());
            CommonUtils.runOnMainThread(mActivity, () -> {
                if (mPayListener != null) {
                    mPayListener.onPaySucceed(getChannel(), payResult);
                }
            });
        });
    }

    /**
     * Turns an SDK error into a pay failure with an "error: " prefix. It may run on any thread,
     * since payFailed posts to the main thread.
     */
    public void onError(Throwable t) {
        payFailed("error: " + t.getMessage());
    }

    public void onFailure(Throwable t) {
        payFailed("failure: " + t.getMessage());
    }

    /**
     * Single path for all failures. The listener is checked on the main thread, so a null listener
     * is simply skipped.
     */
    private void payFailed(final String msg) {
        Logger.d(TAG, "payFailed: " + msg);
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mPayListener != null) {
                mPayListener.onPayFailed(getChannel(), msg);
            }
        });
    }
}
