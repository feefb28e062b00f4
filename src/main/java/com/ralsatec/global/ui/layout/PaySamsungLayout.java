/*
 * Runs a Samsung payment for an order already created on the server. The OrderResult comes from
 * initData under "result". showAfter adds the user id and promotion flag from orderInfo before
 * ThirdController starts the payment. The callbacks arrive through PayResultDispatcher, record
 * analytics and report paySucceeded or payFailed.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.pay.callback.PayResultDispatcher;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayResultListener;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

/**
 * Samsung支付
 */
public class PaySamsungLayout extends BaseLayout implements OnPayResultListener {
    public OrderResult orderResult;

    public PaySamsungLayout(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentViewId() {
        return 0;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void showAfter() {
        super.showAfter();
        Logger.d("PayRuStoreLayout...showAfter");
        orderResult.setCustomMsg(orderResult.getHgOrderNum());
        orderResult.setGameUserId(orderInfo.getGameUserId());
        // The flag is true only when getPromotionApplicable returns exactly 1; any other value
        // gives false.
        orderResult.setPromotionApplicable(orderInfo.getPromotionApplicable() == 1);
        ThirdController.payThird(activity, ThirdChannel.SAMSUNG_PAY, orderResult, new PayResultDispatcher(activity, this));
    }

    @Override
    public void initData(Map<String, Object> map) {
        super.initData(map);
        Logger.d("PayRuStoreLayout...initData");
        orderResult = getParam("result");
    }

    @Override
    public void onPaySucceed(ThirdChannel channel, PayResult result) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, channel.getTag(), "1", "success");
        // Unlike the RuStore and TapTap layouts, nothing is cached locally after a success.
        paySucceeded(result.getHgOrderNum(), result.getAmount(), result.getCurrency());
    }

    @Override
    public void onPayFailed(ThirdChannel channel, String err) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, channel.getTag(), "0", err);
        // Failures use code -2 with the channel's message, while cancels use code -1 with no
        // message.
        payFailed(-2, err);
    }

    @Override
    public void onPayCancel(ThirdChannel channel) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, channel.getTag(), "0", "cancel");
        payFailed(-1, null);
    }

    @Override
    public void onPayContinue(ThirdChannel channel) {
        // Starts the same order again with a new dispatcher, reusing the fields already set in
        // showAfter.
        ThirdController.payThird(activity, ThirdChannel.SAMSUNG_PAY, orderResult, new PayResultDispatcher(activity, this));
    }
}
