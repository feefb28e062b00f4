/*
 * Runs a payment through the BAZAAR channel as a layout with no content view. initData takes the
 * order result from the "result" argument and showAfter starts the payment. The channel answers
 * through the OnPayResultListener callbacks, reached via a PayResultDispatcher. Cancel and failure
 * log analytics and end the layout with -1 or -2. Success logs analytics, reports code 0 with the
 * order number and stores an encrypted copy of the order in shared preferences.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.global.Global;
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

/**
 * 支付
 */
public class PayBazaarLayout extends BaseLayout implements OnPayResultListener {
    /**
     * Set only in initData and read by showAfter and every callback, so initData must run first or
     * showAfter dereferences null.
     */
    public OrderResult orderResult;

    public PayBazaarLayout(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentViewId() {
        return 0;
    }

    @Override
    public void initData(Map<String, Object> data) {
        super.initData(data);
        orderResult = getArgument("result");
    }


    @Override
    public void showAfter() {
        super.showAfter();
        // The order number is copied into the custom message once, before the first attempt;
        // onPayContinue restarts without repeating this and relies on the value already set.
        orderResult.setCustomMsg(orderResult.getHgOrderNum());
        ThirdController.payThird(activity, ThirdChannel.BAZAAR, orderResult, new PayResultDispatcher(activity,this));
    }



    @Override
    public void onHide() {

    }

    /**
     * 用户取消
     */
    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "0", "cancel");
        // Cancel passes a null message, while failure passes the channel's message through.
        setPayResult(-1, null);
    }

    @Override
    public void onPayContinue(ThirdChannel thirdChannel) {
        // A retry reuses the same order result but wraps this layout in a fresh dispatcher.
        ThirdController.payThird(activity, ThirdChannel.BAZAAR, orderResult, new PayResultDispatcher(activity,this));
    }


    /**
     * 支付失败
     */
    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String message) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "0", message);

        setPayResult(-2, message);
    }


    /**
     * 支付成功
     * @param thirdChannel  支付渠道
     * @param result 支付结果参数
     */
    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult result) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "1", "success");
        // Success reports code 0 with the order number straight to the global listener and does
        // not call setPayResult.
        Global.getInstance().noticePayResult(0, result.getHgOrderNum());
        saveOrderToPrefs(orderInfo, result);
    }
    /**
     * The key is derived from the order number, so a second success for the same number overwrites
     * the earlier entry. The JSON is built from both the order info and the result, then encrypted
     * before it is written.
     */
    public final void saveOrderToPrefs(OrderInfo orderInfo, PayResult result) {
        String orderNum = result.getHgOrderNum();
        Logger.d("record orderNum:" + orderNum);
        String json = OrderCacheService.buildOrderJson(orderInfo, result);
        Logger.d("record json:" + json);
        String value = CryptoUtils.encrypt(json, OrderCacheService.encryptKey);
        ConfigUtil.writeConfig2SharedPreferences(activity, OrderCacheService.getOrderCacheKey(orderNum), value);
    }

}
