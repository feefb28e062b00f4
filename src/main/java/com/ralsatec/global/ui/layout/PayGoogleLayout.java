/*
 * Runs a payment through the GOOGLE channel. Unlike the other pay layouts, a failure goes through
 * a help dialog instead of ending the layout at once. A static failCount, shared by every
 * instance, counts failures: onPayFailed increments it and posts a FailedPayDialogTask to the main
 * thread. Success and each path of that task reset it to zero. The static finishWithResult and
 * getActivity helpers let that task reach this layout's setPayResult and activity.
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
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.CryptoUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 支付
 */
public class PayGoogleLayout extends BaseLayout implements OnPayResultListener {
	public OrderResult orderResult;
	/**
	 * Being static, the count outlives a single layout and carries across instances until a
	 * success or the failure task resets it. AtomicInteger keeps the increment and reset
	 * consistent if they run on different threads.
	 */
	public static AtomicInteger failCount = new AtomicInteger(0);

	public PayGoogleLayout(Activity activity){
		super(activity);
	}

	public static void finishWithResult(PayGoogleLayout layout, int code, String message) {
		layout.setPayResult(code, message);
	}

	public static Activity getActivity(PayGoogleLayout layout) {
		return layout.activity;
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
    public int getToolbarId() {
        return 0;
    }

    @Override
	public void showAfter() {
		super.showAfter();
		// The order number is copied into the custom message before the first attempt;
		// onPayContinue relies on it already being set.
		orderResult.setCustomMsg(orderResult.getHgOrderNum());
		ThirdController.payThird(activity, ThirdChannel.GOOGLE, orderResult, new PayResultDispatcher(activity,this));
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
		setPayResult(-1, null);
	}

	@Override
	public void onPayContinue(ThirdChannel thirdChannel) {
		ThirdController.payThird(activity, ThirdChannel.GOOGLE, orderResult, new PayResultDispatcher(activity,this));
	}


	/**
	 * 支付失败
	 */
	@Override
	public void onPayFailed(ThirdChannel thirdChannel, String message) {
		// The count rises before the dialog is posted, so with two failures in a row and no
		// success it reads 2 until the task resets it.
		failCount.getAndIncrement();
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "0", message);

        // Posted to the main thread because the task opens dialogs. The pay result is set later,
        // by the task or its dialog, not here.
        CommonUtils.runOnMainThread(activity, new FailedPayDialogTask(this, message));
	}


	/**
	 * 支付成功
	 * @param thirdChannel  支付渠道
	 * @param result 支付结果参数
	 */
	@Override
	public void onPaySucceed(ThirdChannel thirdChannel, PayResult result) {
		failCount.getAndSet(0);
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "1", "success");
        // Success goes through reportPaySuccess with order number, amount and currency, and, like
        // BAZAAR, leaves setPayResult uncalled.
        reportPaySuccess(result.getHgOrderNum(), result.getAmount(), result.getCurrency());
        saveOrderToPrefs(orderInfo, result);
    }
    /**
     * Same storage as the other pay layouts: the encrypted order JSON is stored under a key built
     * from the order number, so a repeat for that number overwrites it.
     */
    public final void saveOrderToPrefs(OrderInfo orderInfo, PayResult result) {
        String orderNum = result.getHgOrderNum();
        String json = OrderCacheService.buildOrderJson(orderInfo, result);
        String value = CryptoUtils.encrypt(json, OrderCacheService.encryptKey);
        ConfigUtil.writeConfig2SharedPreferences(activity, OrderCacheService.getOrderCacheKey(orderNum), value);
    }

}
