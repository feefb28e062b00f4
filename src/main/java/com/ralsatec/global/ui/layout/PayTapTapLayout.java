/*
 * Runs a TapTap payment for an order already created on the server and reports the result.
 * initData takes the OrderResult passed under "result". showAfter adds the user id and promotion
 * flag from orderInfo and starts the payment through ThirdController. The listener callbacks,
 * routed through PayResultDispatcher, record analytics and call paySucceeded or payFailed. A
 * successful payment is also saved locally, encrypted and keyed by order number.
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

public class PayTapTapLayout extends BaseLayout implements OnPayResultListener {
    public OrderResult mOrderResult;

    public PayTapTapLayout(Activity activity) {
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
        Logger.d("PayTapTapLayout...showAfter");
        // The custom message carries the order number. The promotion flag is true only for a
        // getPromotionApplicable value of exactly 1.
        mOrderResult.setCustomMsg(mOrderResult.getHgOrderNum());
        mOrderResult.setGameUserId(orderInfo.getGameUserId());
        mOrderResult.setPromotionApplicable(orderInfo.getPromotionApplicable() == 1);
        ThirdController.payThird(activity, ThirdChannel.TAPTAP_PAY, mOrderResult, new PayResultDispatcher(activity, this));
    }

    @Override
    public void initData(Map<String, Object> map) {
        super.initData(map);
        Logger.d("PayTapTapLayout...initData");
        mOrderResult = getParam("result");
    }

    @Override
    public void onPaySucceed(ThirdChannel channel, PayResult result) {
        // Analytics are recorded first, then success is reported, and the local cache write comes
        // last.
        DataAnalyzeUtils.thirdPayResult(activity, mOrderResult, orderInfo, channel.getTag(), "1", "success");
        paySucceeded(result.getHgOrderNum(), result.getAmount(), result.getCurrency());
        saveOrderConfig(orderInfo, result);
    }

    /**
     * 保存订单等信息到本地
     *
     * @param data 第三方支付返回数据
     */
    public final void saveOrderConfig(OrderInfo orderInfo, PayResult data) {
        // The value is built from the order info and the payment result, encrypted with
        // OrderCacheService.encryptKey, and stored under a key derived from the order number.
        String valueOrderInfo = OrderCacheService.buildOrderValue(orderInfo, data);
        String keyParam = OrderCacheService.buildOrderKey(data.getHgOrderNum());
        ConfigUtil.writeConfig2SharedPreferences(activity,keyParam,CryptoUtils.encrypt(valueOrderInfo,OrderCacheService.encryptKey));
    }

    @Override
    public void onPayFailed(ThirdChannel channel, String err) {
        DataAnalyzeUtils.thirdPayResult(activity, mOrderResult, orderInfo, channel.getTag(), "0", err);
        // Failures use code -2 with the channel's message, while cancels use code -1 with no
        // message.
        payFailed(-2, err);
    }

    @Override
    public void onPayCancel(ThirdChannel channel) {
        DataAnalyzeUtils.thirdPayResult(activity, mOrderResult, orderInfo, channel.getTag(), "0", "cancel");
        payFailed(-1, null);
    }

    @Override
    public void onPayContinue(ThirdChannel channel) {
        // Starts the same order again with a new dispatcher; mOrderResult still holds the fields
        // set in showAfter.
        ThirdController.payThird(activity, ThirdChannel.TAPTAP_PAY, mOrderResult, new PayResultDispatcher(activity, this));
    }
}
