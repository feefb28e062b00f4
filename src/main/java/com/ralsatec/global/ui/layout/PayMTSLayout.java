/*
 * Runs a payment through the MTS_PAY third-party channel and has no view of its own. initData
 * takes the OrderResult passed as "result". showAfter adds the order number, the game user id and
 * a promotion flag to it, then calls ThirdController with a PayResultDispatcher that reports back
 * to this listener. Success sends the success callback and stores an encrypted order record keyed
 * by order number. Failure reports -2 and cancel reports -1. onPayContinue starts the same payment
 * again with the same OrderResult.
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

public class PayMTSLayout extends BaseLayout implements OnPayResultListener {

    public OrderResult orderResult;

    public PayMTSLayout(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentViewId() {
        // A content id of 0 means this layout supplies no layout resource of its own.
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
        // Needs orderResult from initData and orderInfo from the base layout; the order number is
        // reused as the custom message.
        orderResult.setCustomMsg(orderResult.getHgOrderNum());
        orderResult.setGameUserId(orderInfo.getGameUserId());
        // The flag is true only when the value is exactly 1; for example, 0 or 2 both give false.
        orderResult.setPromotionApplicable(orderInfo.getPromotionApplicable() == 1);
        ThirdController.payThird(activity, ThirdChannel.MTS_PAY, orderResult, new PayResultDispatcher(activity, this));
    }

    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult feedback) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "1", "success");
        // The success callback reports the number, amount and currency carried by the channel's
        // PayResult, not those in orderResult.
        callbackPaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency());
        saveOrderRecord(orderInfo, feedback);
    }

    /**
     * Builds JSON from the order and the result, encrypts it with OrderCacheService.encryptKey,
     * and writes it to shared preferences under a key derived from the order number.
     */
    public final void saveOrderRecord(OrderInfo orderInfo, PayResult feedback) {
        String json = OrderCacheService.buildOrderJson(orderInfo, feedback);
        String cacheKey = OrderCacheService.getCacheKey(feedback.getHgOrderNum());
        ConfigUtil.writeConfig2SharedPreferences(activity, cacheKey, CryptoUtils.encrypt(json, OrderCacheService.encryptKey));
    }

    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String err) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "0", err);
        // Failures report -2 with the channel's error text.
        callbackPayFailed(-2, err);
    }

    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "0", "cancel");
        // Cancel reports -1 with no description, which keeps it apart from a failure.
        callbackPayFailed(-1, null);
    }

    @Override
    public void onPayContinue(ThirdChannel thirdChannel) {
        // Restarts the payment with the same OrderResult and a new dispatcher.
        ThirdController.payThird(activity, ThirdChannel.MTS_PAY, orderResult,
                new PayResultDispatcher(activity, this));
    }
}
