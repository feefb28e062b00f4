/*
 * Completes a payment by opening the order URL found in the OrderResult passed as "result". An
 * empty URL fails at once with -2. A URL starting with "globalultra" is opened outside this screen
 * through PayUtils.openUri. The pendingStatusCheck flag is set before that call so the next
 * onResume asks the server for the order status. Any other URL opens in an XsollaWebDialog overlay
 * that reports back through the OnPayListener methods. Each path ends in callbackPaySuccess or
 * callbackPayFailed after an analytics record.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.third.pay.PayType;
import com.ralsatec.global.ui.dialog.XsollaWebDialog;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.PayUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayMoreLayout extends BaseLayout implements OnPayListener {

    public OrderResult orderResult;

    /**
     * True only while the result of an external URL launch is still waiting for a status check on
     * resume.
     */
    public final AtomicBoolean pendingStatusCheck = new AtomicBoolean(false);

    public PayMoreLayout(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentViewId() {
        return 0;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData(Map<String, Object> data) {
        super.initData(data);
        orderResult = getParam("result");
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // Clears any flag left from an earlier show, so a stale check cannot run; this has the
        // same effect as set(false).
        pendingStatusCheck.compareAndSet(true, false);

        String orderUrl = orderResult.getOrderUrl();
        if (TextUtils.isEmpty(orderUrl)) {
            callbackPayFailed(-2, "url..is..null");
            return;
        }

        // The prefix check is case-sensitive, so a URL in any other case goes to the web dialog.
        if (orderUrl.startsWith("globalultra")) {
            // the order status is checked when the user comes back to this screen
            pendingStatusCheck.compareAndSet(false, true);
            PayUtils.openUri(activity, Uri.parse(orderUrl), this);
        } else {
            // The dialog gets this layout as its pay listener, so its results come back through
            // onPaySucceed, onPayFailed and onPayCancel.
            DialogLauncher.DialogParams<String, Object> params = DialogLauncher.newParams()
                    .with("pay_listener", this)
                    .with("key_overlay", Boolean.TRUE)
                    .with("xsollaUrl", orderResult.getOrderUrl())
                    .with("order_result", orderResult);
            DialogLauncher.launch(activity, XsollaWebDialog.class, params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the check, so each external launch leads to at most one
        // status query, even if onResume runs several times.
        if (pendingStatusCheck.get()) {
            pendingStatusCheck.compareAndSet(true, false);
            checkOrderStatus();
        }
    }

    /**
     * Shows the loading view, then queries the order status. Both outcomes hide the loading view,
     * record the result and report it, with failures reported as -2.
     */
    public final void checkOrderStatus() {
        showLoading();
        CommonUtils.checkOrderStatus(activity, orderResult, new IStatusListener() {
            @Override
            public void onFailed(String err) {
                PayMoreLayout.this.hideLoading();
                // The anonymous listener reaches the layout's state through the static helpers
                // below.
                DataAnalyzeUtils.thirdPayResult(getActivityForFailTrack(PayMoreLayout.this), getOrderResult(PayMoreLayout.this), getOrderInfoForFailure(PayMoreLayout.this), PayType.MORE.getDefName(), "0", err);
                notifyPayFailed(PayMoreLayout.this, -2, err);
            }

            @Override
            public void onSuccess() {
                PayMoreLayout.this.hideLoading();
                DataAnalyzeUtils.thirdPayResult(getActivityForSuccessTrack(PayMoreLayout.this), getOrderResult(PayMoreLayout.this), getOrderInfoForSuccess(PayMoreLayout.this), PayType.MORE.getDefName(), "1", "success");
                // Success reports the number, amount and currency stored in orderResult.
                notifyPaySuccess(PayMoreLayout.this, getOrderResult(PayMoreLayout.this).getHgOrderNum(), getOrderResult(PayMoreLayout.this).getAmount(), getOrderResult(PayMoreLayout.this).getCurrency());
            }
        });
    }

    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult pay) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, PayType.MORE.getDefName(), "1", "success");
        // The PayResult argument is not read; the values come from orderResult.
        callbackPaySuccess(orderResult.getHgOrderNum(), orderResult.getAmount(), orderResult.getCurrency());
    }

    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String err) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, PayType.MORE.getDefName(), "0", err);
        callbackPayFailed(-2, err);
    }

    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, PayType.MORE.getDefName(), "0", "cancel");
        callbackPayFailed(-1, null);
    }

    /**
     * Static accessors used by the anonymous IStatusListener in checkOrderStatus.
     */
    public static Activity getActivityForSuccessTrack(PayMoreLayout layout) {
        return layout.activity;
    }

    public static OrderResult getOrderResult(PayMoreLayout layout) {
        return layout.orderResult;
    }

    public static OrderInfo getOrderInfoForSuccess(PayMoreLayout layout) {
        return layout.orderInfo;
    }

    /**
     * Forwards a success to the layout's callbackPaySuccess.
     */
    public static void notifyPaySuccess(PayMoreLayout layout, String orderNo, double amount, String currency) {
        layout.callbackPaySuccess(orderNo, amount, currency);
    }

    public static Activity getActivityForFailTrack(PayMoreLayout layout) {
        return layout.activity;
    }

    public static OrderInfo getOrderInfoForFailure(PayMoreLayout layout) {
        return layout.orderInfo;
    }

    /**
     * Forwards a failure code and description to the layout's callbackPayFailed.
     */
    public static void notifyPayFailed(PayMoreLayout layout, int errorCode, String desc) {
        layout.callbackPayFailed(errorCode, desc);
    }
}
