/*
 * Runs a payment through the ONE_STORE third-party channel and has no view of its own. initData
 * takes the OrderResult passed as "result". showAfter adds the order number as custom message, the
 * game user id and a promotion flag, then calls ThirdController with a PayResultDispatcher that
 * routes outcomes back here. Success records analytics, reports the result, and stores an
 * encrypted order record in shared preferences. Failure reports -2, cancel reports -1, and
 * onPayContinue starts the same payment again.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.pay.callback.PayResultDispatcher;
import com.ralsatec.global.service.OrderCacheService;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayResultListener;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.CryptoUtils;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

public class PayOneStoreLayout extends BaseLayout implements OnPayResultListener {

    public OrderResult orderResult;

    public PayOneStoreLayout(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentViewId() {
        // A content id of 0 means no layout resource is inflated for this layout.
        return 0;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData(Map<String, Object> data) {
        super.initData(data);
        Logger.d("PayOneStoreLayout...initData");
        orderResult = getParam("result");
    }

    @Override
    public void showAfter() {
        super.showAfter();
        Logger.d("PayOneStoreLayout...showAfter");
        // Needs initData to have set orderResult, and the base layout to have set orderInfo.
        orderResult.setCustomMsg(orderResult.getHgOrderNum());
        orderResult.setGameUserId(orderInfo.getGameUserId());
        // True only when the value equals 1.
        orderResult.setPromotionApplicable(orderInfo.getPromotionApplicable() == 1);
        ThirdController.payThird(activity, ThirdChannel.ONE_STORE, orderResult, new PayResultDispatcher(activity, this));
    }

    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult feedback) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "1", "success");
        // The callback takes its values from the channel's PayResult. The record is saved only
        // after the callback has been sent.
        callbackPaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency());
        saveOrderRecord(orderInfo, feedback);
    }

    /**
     * 存对应关系
     */
    public final void saveOrderRecord(OrderInfo orderInfo, PayResult feedback) {
        // The JSON is encrypted with OrderCacheService.encryptKey and stored under a key derived
        // from the order number.
        String json = OrderCacheService.buildOrderJson(orderInfo, feedback);
        String cacheKey = OrderCacheService.getCacheKey(feedback.getHgOrderNum());
        ConfigUtil.writeConfig2SharedPreferences(activity, cacheKey, CryptoUtils.encrypt(json, OrderCacheService.encryptKey));
    }

    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String err) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "0", err);
        // A failure reports -2 along with the channel's error text.
        callbackPayFailed(-2, err);
    }

    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "0", "cancel");
        // Cancel reports -1 with a null description.
        callbackPayFailed(-1, null);
    }

    @Override
    public void onPayContinue(ThirdChannel thirdChannel) {
        // Reuses the same OrderResult and creates a new dispatcher to continue the payment.
        ThirdController.payThird(activity, ThirdChannel.ONE_STORE, orderResult,
                new PayResultDispatcher(activity, this));
    }
}
