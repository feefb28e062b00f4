/*
 * Full-screen dialog with no layout that runs one purchase from start to finish. Once shown, it
 * places an order on the server and passes the returned order to the Google channel through
 * ThirdController, with itself as OnPayListener. On a successful purchase it reports back to the
 * server's notify endpoint. Results go out through Global.noticePayResult: -1 for a cancel from
 * the loading indicator or the channel, -2 for a failed order, channel or notify call, and 1 as
 * soon as the channel succeeds. A successful purchase is kept as an encrypted record in
 * preferences until the notify call succeeds.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.service.OrderCacheService;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.CryptoUtils;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;

public class PayDialog extends BaseDialog implements  OnPayListener, DialogInterface.OnCancelListener{
    public PayDialog(Activity context) {
        super(context);
    }

    @Override
    public void trackShowAfter() {
        super.trackShowAfter();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);
        this.placeOrder();
    }
    @Override
    public int getLayoutId() {
        // Returns no layout id; the dialog only hosts the loading indicator and the payment
        // callbacks.
        return 0;
    }
    @Override
    public void setupViews() {}

    public final void placeOrder() {
        // The loading indicator can be cancelled and has this dialog as its cancel listener, so
        // cancelling it leads to onCancel.
        showLoadingWithListener(null, true, this);
        // Requires an OrderInfo under "data" and a logged-in user, since both are dereferenced
        // without a null check.
        OrderInfo orderInfo = getParam("data");
        HashMap<String, Object> args = new HashMap<>();
        args.put("accessToken", Global.getInstance().getLoginResult().getAccessToken());
        args.put("goodsId", orderInfo.getGoodsId());
        args.put("customMsg", orderInfo.getCustomMsg());
        args.put("cpOrder", orderInfo.getCpOrder());
        args.put("roleId", orderInfo.getRoleId());
        args.put("serverId", orderInfo.getServerId());
        args.put("roleName", orderInfo.getRoleName());
        args.put("serverName", orderInfo.getServerName());
        args.put("callbackUrl", orderInfo.getCallbackUrl());
        HttpClient.post(activity, ServerRegistry.ApiEndpoint.PAY_ORDER.getFullUrl(), args, new HttpCallback<OrderResult>() {

            @Override
            public OrderResult getResponseResultObject() {return new OrderResult();}

            @Override
            public void onSuccess(OrderResult result, boolean warning) {
                Logger.d("PlaceOrder onSuccess result=" + result.getGoodsId());
                // Copies the server order number into customMsg before the result goes to the
                // channel.
                result.setCustomMsg(result.getHgOrderNum());
                ThirdController.payThird(PayDialog.activityForPayThird(PayDialog.this), ThirdChannel.GOOGLE, result, PayDialog.this);
            }
            @Override
            public void onFailure(int statusCode, String err) {
                Logger.d("PlaceOrder PayDialog onFailure statusCode=" + statusCode + ", err=" + err);
                Global.getInstance().noticePayResult(-2, err);
                PayDialog.closeAfterPlaceOrderFailure(PayDialog.this);
            }
        });
    }

    /**
     * Encrypts the record built from the order and the purchase. It stores it under a key derived
     * from the server order number, the same key the notify success callback removes.
     */
    public final void saveOrderRecord(OrderInfo payArgs, PayResult payResult) {
        String orderRecord = OrderCacheService.buildOrderRecord(payArgs, payResult);
        String encryptedRecord = CryptoUtils.encrypt(orderRecord, OrderCacheService.ENCRYPT_KEY);
        ConfigUtil.writeConfig2SharedPreferences(activity, OrderCacheService.getCacheKey(payResult.getHgOrderNum()), encryptedRecord);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("ProgressDialog onCancel");
        Global.getInstance().noticePayResult(-1, null);
        HttpClient.cancelRequests(activity, true);
        onBackClicked();
    }

    @Override
    public void onPayCancel(ThirdChannel channel) {
        Global.getInstance().noticePayResult(-1, null);
        onBackClicked();
    }

    @Override
    public void onPayFailed(ThirdChannel channel, String message) {
        Global.getInstance().noticePayResult(-2, message);
        onBackClicked();
    }

    @Override
    public void onPaySucceed(ThirdChannel channel, PayResult result) {
        // Forwards the channel's purchase data, amount, currency and both order numbers to the
        // notify endpoint.
        HashMap<String, Object> args = new HashMap<>();
        args.put("status", result.getStatus());
        args.put("signature", result.getSignature());
        args.put("data", result.getData());
        args.put("amount", result.getAmount());
        args.put("currency", result.getCurrency());
        args.put("hgOrderNum", result.getHgOrderNum());
        args.put("orderId", result.getOrderId());
        HttpClient.post(getActivity(), ServerRegistry.ApiEndpoint.NOTIFY_ORDER.getFullUrl(), args, new HttpCallback<BaseResponse>() {
            @Override
            public BaseResponse getResponseResultObject() {return new BaseResponse();}

            @Override
            public void onFailure(int statusCode, String err) {
                Logger.d("", "NotifyOrder onFailure code=" + statusCode + ", err=" + err);
                Global.getInstance().noticePayResult(-2, err);
                PayDialog.closeAfterNotifyFailure(PayDialog.this);
            }

            @Override
            public void onSuccess(BaseResponse response, boolean warning) {
                Logger.d("", "NotifyOrder onSuccess code=" + response.getCode() + ", msg=" + response.getMsg());
                // After the server confirms, the purchase is reported as a success and its cached
                // record is dropped.
                Global.getInstance().noticePaySuccess(result.getHgOrderNum(), result.getAmount(), result.getCurrency());

                ConfigUtil.removeConfigFromSharedPreferences(activityForRemoveConfig(PayDialog.this), OrderCacheService.getCacheKey(result.getHgOrderNum()));

                // For a tourist account, "isPoint" and "ispay" are written only while "isPoint" is
                // still 0. After the first confirmed payment "isPoint" is 1, so later payments
                // skip this block.
                if (Global.getInstance().getLoginResult().getUserType() == ThirdChannel.TOURIST.getValueInt()
                        && ConfigUtil.readConfigFromSharedPreferences(activityForReadConfig(PayDialog.this), "isPoint", 0) == 0) {
                    ConfigUtil.writeConfig2SharedPreferences(activityForPointFlag(PayDialog.this), "isPoint", 1);
                    ConfigUtil.writeConfig2SharedPreferences(activityForPayFlag(PayDialog.this), "ispay", 1);
                }
                PayDialog.closeAfterNotifySuccess(PayDialog.this);
            }
        });
        // These steps run right after the notify request is issued: result 1 is reported and the
        // purchase is cached. If notify fails, the cached record is left in place.
        Global.getInstance().noticePayResult(1, result.getHgOrderNum());
        OrderInfo orderInfo = getParam("data");
        saveOrderRecord(orderInfo, result);
    }

    /**
     * These static accessors give the anonymous callbacks the outer dialog's activity and close
     * path.
     */
    private static Activity activityForPayThird(PayDialog dialog) {
        return dialog.activity;}

    private static void closeAfterPlaceOrderFailure(PayDialog dialog) {
        dialog.onBackClicked();
    }

    private static Activity activityForRemoveConfig(PayDialog dialog) {
        return dialog.activity;}

    private static Activity activityForReadConfig(PayDialog dialog) {
        return dialog.activity;}

    private static Activity activityForPointFlag(PayDialog dialog) {
        return dialog.activity;}

    private static Activity activityForPayFlag(PayDialog dialog) {
        return dialog.activity;}

    private static void closeAfterNotifySuccess(PayDialog dialog) {
        dialog.onBackClicked();
    }

    private static void closeAfterNotifyFailure(PayDialog dialog) {
        dialog.onBackClicked();
    }

}
