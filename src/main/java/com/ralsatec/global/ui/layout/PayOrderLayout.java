/*
 * Confirms a purchase with the server, then passes the created order to the layout for the chosen
 * pay channel. initData stores the PayChannel found under "channel". showAfter shows the loading
 * indicator and calls tryOrder, which posts the channel's request and gets the reply through an
 * HTTP callback. Every outcome ends in notifyOrderSuccess or notifyOrderFail. The first checks the
 * response code and opens the next layout with the order; the second hides loading and reports
 * payFailed. payChannel must be set before showAfter runs, because every step reads its type.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.PayOrder;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.pay.callback.page.PageStackManager;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.third.pay.PayTypeHelper;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class PayOrderLayout extends BaseLayout {
    public PayChannel payChannel;

    public PayOrderLayout(Activity activity) {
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
    public void initListeners() {

    }

    @Override
    public void showAfter() {
        showLoading();
        // 进行支付订单确认
        tryOrder();
    }

    @Override
    public void initData(Map<String, Object> map) {
        super.initData(map);
        // tryOrder and notifyOrderSuccess both read this value's type, so the "channel" entry must
        // be present before showAfter runs.
        payChannel = getParam("channel");
    }

    public final void tryOrder() {
        // The URL, the response class and the request parameters are all looked up by channel
        // type, so this one method serves every channel.
        String url = PayTypeHelper.getChargeAction(payChannel.getType()).getFullUrl();
        Class<? extends BaseResponse> resultClass = PayTypeHelper.getChargeResultClass(payChannel.getType());
        // orderInfo is not declared in this class; it supplies the order data that goes into the
        // request parameters.
        HashMap<String, Object> params = PayTypeHelper.getRequestParams(payChannel, orderInfo);
        try {
            // The response object is built by reflection and handed back from
            // getResponseResultObject, so the HTTP client fills this exact instance. newInstance
            // needs an accessible no-argument constructor; if there is none, one of the catch
            // blocks below runs instead.
            final BaseResponse result = resultClass.newInstance();
            HttpClient.request(activity, url, params, new HttpCallback<BaseResponse>() {
                @Override
                public BaseResponse getResponseResultObject() {
                    return result;
                }

                @Override
                public void onFailure(int statusCode, String err) {
                    Logger.d("tryOrder onFailure statusCode=" + statusCode + ", err=" + err);
                    // A transport failure is reported with code -2 and the error text, and
                    // notifyOrderFail also hides the loading indicator.
                    dispatchOrderFail(PayOrderLayout.this, -2, err);
                }

                @Override
                public void onSuccess(BaseResponse result, boolean warning) {
                    // Loading is hidden before the response code is checked, so a success callback
                    // that carries a non-zero code has already cleared the indicator before
                    // notifyOrderFail runs.
                    PayOrderLayout.this.hideLoading();
                    dispatchOrderSuccess(PayOrderLayout.this, result);
                }
            });

            // Returning here means the fallback failure below is reached only after a reflection
            // error.
            return;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Reached only when the response class could not be instantiated; the failure is reported
        // with code -2 and no message.
        notifyOrderFail(-2, null);
    }

    public static void dispatchOrderSuccess(PayOrderLayout layout, BaseResponse result) {
        layout.notifyOrderSuccess(result);
    }

    public static void dispatchOrderFail(PayOrderLayout layout, int code, String err) {
        layout.notifyOrderFail(code, err);
    }

    public final void notifyOrderFail(int code, String err) {
        Logger.d("notifyOrderFail");
        hideLoading();
        payFailed(code, err);
    }

    public final void notifyOrderSuccess(BaseResponse result) {
        Logger.d("notifyOrderSuccess");
        // An HTTP success alone is not enough, because only code 0 counts. For example, code 1
        // with message m becomes notifyOrderFail(-2, m), and a null result becomes
        // notifyOrderFail(-2, "").
        if (result == null || result.getCode() != 0) {
            Logger.d("notifyOrderSuccess result == null || result.getCode() != 0");
            notifyOrderFail(-2, result == null ? "" : result.getMsg());
            return;
        }
        Class<? extends BaseLayout> toClass;
        PageStackManager.Params<String, Object> extra = null;

        // Each store channel gets the response cast to OrderResult under the key "result", which
        // the target layout reads in its initData. The MyCard variants instead cast it to PayOrder
        // and pass only its order URL as "url" to PayWebLayout. Each cast relies on
        // getChargeResultClass having produced the matching type for that channel.
        switch (payChannel.getType()) {
            case GOOGLE_PLAY:
                OrderResult googlePlay = (OrderResult) result;
                toClass = PayGoogleLayout.class;
                extra = params()
                        .with("result", googlePlay);
                break;
            case HMS:
                OrderResult huaWeiPay = (OrderResult) result;
                toClass = PayHmsLayout.class;
                extra = params()
                        .with("result", huaWeiPay);
                break;
            case ONE_STORE:
                OrderResult oneStore = (OrderResult) result;
                toClass = PayOneStoreLayout.class;
                extra = params()
                        .with("result", oneStore);
                break;
            case BAZAAR:
                OrderResult bazaar = (OrderResult) result;
                toClass = PayBazaarLayout.class;
                extra = params()
                        .with("result", bazaar);
                break;
            case MY_CARD:
            case MYCARDBILLING_SNDH:
            case MYCARDBILLING_TGD:
            case MYCARDBILLING_ZH839:
            case MYCARDBILLING_YC:
            case MYCARDBILLING_YT:
            case MYCARDBILLING_WB:
            case MYCARDINGAME:
            case MYCARDPOINT:
                PayOrder mycard = (PayOrder) result;
                toClass = PayWebLayout.class;
                extra = params()
                        .with("url", mycard.getOrderUrl());
                break;
            case MTS_PAY:
                OrderResult mtsPay = (OrderResult) result;
                toClass = PayMTSLayout.class;
                extra = params()
                        .with("result", mtsPay);
                break;
            case SAMSUNG_PAY:
                OrderResult samsungPay = (OrderResult) result;
                toClass = PaySamsungLayout.class;
                extra = params()
                        .with("result", samsungPay);
                break;
            case TAPTAP_PAY:
                OrderResult taptapPay = (OrderResult) result;
                toClass = PayTapTapLayout.class;
                extra = params()
                        .with("result", taptapPay);
                break;
            case RUSTORE_PAY:
                OrderResult ruStorePay = (OrderResult) result;
                toClass = PayRuStoreLayout.class;
                extra = params()
                        .with("result", ruStorePay);
                break;
            default:
                // An unmapped channel only shows a toast and returns, without calling payFailed,
                // so no failure result is reported for it.
                showToast("Unsupport pay channel!");
                return;
        }

        // Reached only for mapped channels, since the default branch returns, so toClass and extra
        // are always assigned here.
        startLayoutWithParams(toClass, extra, true);
    }
}
