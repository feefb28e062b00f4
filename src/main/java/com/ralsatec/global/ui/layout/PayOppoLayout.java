/*
 * Runs a payment through the OPPO third-party channel and has no toolbar or content view.
 * showAfter sets the order number as the custom message on the OrderResult from initData and
 * passes it to ThirdController. Every success first notifies Global with result code 1. A tourist
 * login whose isPoint preference is still 0 has its success reported through
 * Global.noticePaySuccess, after which isPoint and ispay are set to 1. All other successes use
 * callbackPaySuccess. Failure reports -2, cancel reports -1, and onPayContinue starts the same
 * payment again.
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

public class PayOppoLayout extends BaseLayout implements OnPayResultListener {

    public OrderResult orderResult;

    public PayOppoLayout(Activity activity) {
        super(activity);
    }

    @Override
    public int getToolbarId() {
        // A toolbar id of 0 means this layout has no toolbar, unlike layouts that return a toolbar
        // resource.
        return 0;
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
        // Only the custom message is set here; game user id and promotion flag are not added for
        // this channel.
        orderResult.setCustomMsg(orderResult.getHgOrderNum());
        ThirdController.payThird(activity, ThirdChannel.OPPO, orderResult,
                new PayResultDispatcher(activity, this));
    }

    @Override
    public void onPaySucceed(ThirdChannel thirdChannel, PayResult feedback) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "1", "success");
        Logger.d("hgsdk", "PayOppoLayout onPaySucceed feedback.getHgOrderNum():" + feedback.getHgOrderNum());
        // Sent on every success, before the choice between the two reporting paths.
        Global.getInstance().noticePayResult(1, feedback.getHgOrderNum());
        // Example: for a tourist login with isPoint 0, the first branch runs and writes isPoint=1.
        // The next tourist success then reads 1 and takes the else branch.
        if (Global.getInstance().getLoginResult().getLoginType() == ThirdChannel.TOURIST.getValueInt() && ConfigUtil.readConfigFromSharedPreferences(activity, "isPoint", 0) == 0) {
            Global.getInstance().noticePaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency());
            ConfigUtil.writeConfig2SharedPreferences(activity, "isPoint", 1);
            ConfigUtil.writeConfig2SharedPreferences(activity, "ispay", 1);
        } else {
            // Used by non-tourist logins and by tourist logins whose isPoint is not 0.
            callbackPaySuccess(feedback.getHgOrderNum(), feedback.getAmount(), feedback.getCurrency());
        }
    }

    @Override
    public void onPayFailed(ThirdChannel thirdChannel, String err) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "0", err);
        Logger.d("hgsdk", "PayOppoLayout onPayFailed err:" + err);
        // A failure reports -2 along with the channel's error text.
        callbackPayFailed(-2, err);
    }

    @Override
    public void onPayCancel(ThirdChannel thirdChannel) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "0", "cancel");
        Logger.d("hgsdk", "PayOppoLayout onPayCancel");
        // Cancel reports -1 with no description.
        callbackPayFailed(-1, null);
    }

    @Override
    public void onPayContinue(ThirdChannel thirdChannel) {
        // Starts the payment again with the same OrderResult and a new dispatcher.
        ThirdController.payThird(activity, ThirdChannel.OPPO, orderResult,
                new PayResultDispatcher(activity, this));
    }
}
