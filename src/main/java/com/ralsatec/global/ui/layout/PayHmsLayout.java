/*
 * Runs a payment through the HMS channel and confirms each success with the server. onPaySucceed
 * sends the signed purchase fields to the NOTIFY_HMS_ORDER endpoint while a loading indicator
 * shows. A reply with code 0 removes the cached order and reports success. Any other code, or an
 * HTTP failure, ends the layout with -2. After issuing the request, the method itself reports code
 * 1 and caches the encrypted order, whatever the reply. The static helpers let the anonymous HTTP
 * callback reach this layout's activity, reportPaySuccess and setPayResult.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.pay.callback.PayResultDispatcher;
import com.ralsatec.global.service.OrderCacheService;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayResultListener;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.CryptoUtils;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付HMS
 */
public class PayHmsLayout extends BaseLayout implements OnPayResultListener {
	public OrderResult orderResult;

	public PayHmsLayout(Activity activity){
		super(activity);
	}

	/**
	 * Four identical accessors return the layout's activity; each is named for one preference call
	 * in the notify callback: the remove, the read and the two writes.
	 */
	public static Activity getActivityForRemove(PayHmsLayout layout) {
		return layout.activity;
	}

	public static Activity getActivityForRead(PayHmsLayout layout) {
		return layout.activity;
	}

	public static Activity getActivityForWrite(PayHmsLayout layout) {
		return layout.activity;
	}

	public static Activity getActivityForPayWrite(PayHmsLayout layout) {
		return layout.activity;
	}

	public static void notifyPaySuccess(PayHmsLayout layout, String orderNum, double amount, String currency) {
		layout.reportPaySuccess(orderNum, amount, currency);
	}

	/**
	 * finishWithError and finishWithErrorCode do the same thing: both pass the code and message to
	 * setPayResult. The first is used for a non-zero server code and the second for an HTTP
	 * failure.
	 */
	public static void finishWithError(PayHmsLayout layout, int code, String message) {
		layout.setPayResult(code, message);
	}

	public static void finishWithErrorCode(PayHmsLayout layout, int code, String message) {
		layout.setPayResult(code, message);
	}

	@Override
	public int getContentViewId() {
		return 0;
	}

	@Override
	public void initData(Map<String, Object> data) {
		super.initData(data);
		Logger.d("PayHmsLayout...initData");
		orderResult = getArgument("result");
	}

    @Override
    public int getToolbarId() {
        return 0;
    }

    @Override
	public void showAfter() {
		super.showAfter();
		Logger.d("PayHmsLayout...showAfter");
		// The order number is copied into the custom message before the first attempt;
		// onPayContinue restarts without setting it again.
		orderResult.setCustomMsg(orderResult.getHgOrderNum());
		ThirdController.payThird(activity, ThirdChannel.HMS, orderResult, new PayResultDispatcher(activity,this));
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
		ThirdController.payThird(activity, ThirdChannel.HMS, orderResult, new PayResultDispatcher(activity,this));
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
	 */
	@Override
	public void onPaySucceed(ThirdChannel thirdChannel, PayResult result) {
		DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo, thirdChannel.getTag(), "1", "success");
		Logger.d("PayHmsLayout...onPaySucceed");

		// The status, signature and data from the HMS result are sent to the server together with
		// the amount, currency and order number.
		HashMap<String, Object> params = new HashMap<>();
		params.put("status", result.getStatus());
		params.put("signature", result.getSignature());
		params.put("data", result.getData());
		params.put("amount", result.getAmount());
		params.put("currency", result.getCurrency());
		//订单号
		params.put("hgOrderNum", result.getHgOrderNum());

		// Each callback branch hides the indicator before reporting, so the success, error and
		// HTTP-failure paths all clear it.
		showLoading();
		HttpClient.post(activity, ServerRegistry.ApiEndpoint.NOTIFY_HMS_ORDER.getFullUrl(), params, new HttpCallback<BaseResponse>() {

			@Override
			public BaseResponse getResponseResultObject() {
				return new BaseResponse();
			}

			@Override
			public void onSuccess(BaseResponse response, boolean warning) {
				Logger.d("", "NotifyOrder onSuccess code=" + response.getCode() + ", msg=" + response.getMsg());
				hideLoading();
				// Only code 0 counts as acceptance and removes the cached order. Any other code
				// ends with -2 and the server's message, and leaves the cache entry in place.
				if(response.getCode() == 0){
					ConfigUtil.removeConfigFromSharedPreferences(getActivityForRemove(PayHmsLayout.this), OrderCacheService.getOrderCacheKey(result.getHgOrderNum()));
					// The first confirmed payment under a tourist-channel login, while isPoint
					// still reads 0, calls noticePaySuccess and sets isPoint and ispay to 1. Every
					// later success, and every other login channel, goes through reportPaySuccess.
					// For example, a tourist's first success takes this branch; the next one finds
					// isPoint at 1 and falls to the else branch.
					if(Global.getInstance().getLoginResult().getChannelType() == ThirdChannel.TOURIST.getValueInt()
							&& ConfigUtil.readConfigFromSharedPreferences(getActivityForRead(PayHmsLayout.this), "isPoint",0)
							== 0){
						Global.getInstance().noticePaySuccess(result.getHgOrderNum(), result.getAmount(), result.getCurrency());
						ConfigUtil.writeConfig2SharedPreferences(getActivityForWrite(PayHmsLayout.this), "isPoint",1);
						ConfigUtil.writeConfig2SharedPreferences(getActivityForPayWrite(PayHmsLayout.this), "ispay",1);
					}else{
						notifyPaySuccess(PayHmsLayout.this, result.getHgOrderNum(), result.getAmount(), result.getCurrency());
					}
				}else{
					//通知服务器失败
					finishWithError(PayHmsLayout.this,-2, response.getMsg());
				}
			}

			@Override
			public void onFailure(int httpCode, String errorMsg) {
				Logger.d("", "NotifyOrder onFailure code=" + httpCode + ", err=" + errorMsg);
				//通知服务器失败
				hideLoading();
				// An HTTP failure ends the layout with -2 and the transport error text instead of
				// a server message.
				finishWithErrorCode(PayHmsLayout.this,-2 ,errorMsg);
			}
		});

        // Code 1 is reported as soon as the request has been issued, without waiting for the
        // server's answer.
        Global.getInstance().noticePayResult(1, result.getHgOrderNum());

        // The order is cached here whether or not the server accepts it. A later acceptance
        // removes it through the same key in the callback above.
        saveOrderToPrefs(orderInfo, result);
	}
	/**
	 * The key comes from the order number, so a repeat for that number overwrites the entry. The
	 * JSON is encrypted before it is written, as in the other pay layouts.
	 */
	public final void saveOrderToPrefs(OrderInfo orderInfo, PayResult result) {
		String orderNum = result.getHgOrderNum();
		String json = OrderCacheService.buildOrderJson(orderInfo, result);
		String value = CryptoUtils.encrypt(json, OrderCacheService.encryptKey);
		ConfigUtil.writeConfig2SharedPreferences(activity, OrderCacheService.getOrderCacheKey(orderNum), value);
	}
}
