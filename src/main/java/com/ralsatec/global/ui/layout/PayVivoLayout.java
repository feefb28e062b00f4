/*
 * Runs a Vivo payment for an order already created on the server. The OrderResult comes from
 * initData under "result", and showAfter starts the payment through ThirdController with
 * PayResultDispatcher as the callback route. Each callback records analytics. Success first
 * notifies Global of the result, then takes a one-time path for tourist logins or the normal
 * paySucceeded report.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.pay.callback.PayResultDispatcher;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayResultListener;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

public class PayVivoLayout extends BaseLayout implements OnPayResultListener {
    public OrderResult orderResult;

    public PayVivoLayout(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentViewId() {
        return 0;
    }

    @Override
    public int getToolbarId() {
        return 0;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // Only the custom message is set here; the user id and promotion flag stay as they arrived
        // in the order.
        orderResult.setCustomMsg(orderResult.getHgOrderNum());
        ThirdController.payThird(activity, ThirdChannel.VIVO, orderResult, new PayResultDispatcher(activity, this));
    }

    @Override
    public void initData(Map<String, Object> map) {
        super.initData(map);
        orderResult = getParam("result");
    }

    @Override
    public void onPaySucceed(ThirdChannel channel, PayResult feedback) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, channel.getTag(), "1", "success");
        Logger.d("hgsdk", "PayVivoLayout onPaySucceed feedback.getHgOrderNum():" + feedback.getHgOrderNum());
        // noticePayResult(1, order number) is sent for every success, before the branch below.
        Global.getInstance().noticePayResult(1, feedback.getHgOrderNum());
        // A tourist login takes the first branch only once. "isPoint" reads as 0 when unset, and
        // the branch then writes it as 1, so the next tourist success goes to paySucceeded. In the
        // first branch noticePaySuccess is called instead of paySucceeded, and "ispay" is also set
        // to 1.
        if (Global.getInstance().getLoginResult().getLoginChannel() == ThirdChannel.TOURIST.getValueInt()
                && ConfigUtil.readConfigFromSharedPreferences(activity, "isPoint", 0) == 0) {
            Global.getInstance().noticePaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency());
            ConfigUtil.writeConfig2SharedPreferences(activity, "isPoint", 1);
            ConfigUtil.writeConfig2SharedPreferences(activity, "ispay", 1);
        } else {
            paySucceeded(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency());
        }
    }

    @Override
    public void onPayFailed(ThirdChannel channel, String err) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, channel.getTag(), "0", err);
        Logger.d("hgsdk", "PayVivoLayout onPayFailed err:" + err);
        // Failures use code -2 with the channel's message, while cancels use code -1 with no
        // message.
        payFailed(-2, err);
    }

    @Override
    public void onPayCancel(ThirdChannel channel) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, channel.getTag(), "0", "cancel");
        Logger.d("hgsdk", "PayVivoLayout onPayCancel");
        payFailed(-1, null);
    }

    @Override
    public void onPayContinue(ThirdChannel channel) {
        // Starts the same order again with a new dispatcher.
        ThirdController.payThird(activity, ThirdChannel.VIVO, orderResult, new PayResultDispatcher(activity, this));
    }
}
