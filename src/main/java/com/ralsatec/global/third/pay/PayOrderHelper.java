/*
 * Places an order with the server for a chosen payment channel and, on success, opens the payment
 * page for that channel. tryOrder picks the endpoint, request body and response class by channel
 * type, sends the request and logs the result to analytics. notifyOrderSuccess then checks the
 * server code, maps the resolved pay type to a page class and its arguments, launches the page and
 * reports to the listener. Every failure path goes through notifyOrderFail with code -2.
 */
package com.ralsatec.global.third.pay;

import android.app.Activity;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.PayOrder;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.pay.callback.page.PageStackManager;
import com.ralsatec.global.ui.layout.PayBazaarLayout;
import com.ralsatec.global.ui.layout.PayGoogleLayout;
import com.ralsatec.global.ui.layout.PayHmsLayout;
import com.ralsatec.global.ui.layout.PayMTSLayout;
import com.ralsatec.global.ui.layout.PayMoreLayout;
import com.ralsatec.global.ui.layout.PayOneStoreLayout;
import com.ralsatec.global.ui.layout.PayOppoLayout;
import com.ralsatec.global.ui.layout.PayRuStoreLayout;
import com.ralsatec.global.ui.layout.PaySamsungLayout;
import com.ralsatec.global.ui.layout.PayTapTapLayout;
import com.ralsatec.global.ui.layout.PayVivoLayout;
import com.ralsatec.global.ui.layout.PayWebLayout;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;

public class PayOrderHelper {
    /**
     * Receives 0 and a null message on success, or -2 and the error text on any failure.
     */
    public interface OnOrderListener {
        void onResult(int code, String errMsg);
    }

    /**
     * Each failure is reported to analytics under a fixed event name before the listener is told.
     */
    private static void notifyOrderFail(Activity activity, int code, String errMsg, OnOrderListener onOrderListener) {
        Logger.d("notifyOrderFail");

        DataAnalyzeUtils.payError(activity, "g_p_notifyOrderFail", errMsg);

        if (onOrderListener != null) {
            onOrderListener.onResult(code, errMsg);
        }
    }

    /**
     * Runs after the HTTP call succeeded, but a non-zero server code still counts as failure. On
     * code 0 it launches the page for the channel's type, records the order in analytics and then
     * reports 0.
     */
    private static void notifyOrderSuccess(Activity activity, PayChannel channel, OrderInfo orderInfo, OnOrderListener onOrderListener, BaseResponse result){
        Logger.d("notifyOrderSuccess");

        if (result == null || result.getCode() != 0) {
            Logger.d("notifyOrderSuccess result == null || result.getCode() != 0");

            notifyOrderFail(activity, -2, result != null ? result.getMsg() : null, onOrderListener);
        } else {
            Class pageClass;
            PageStackManager.Params<String, Object> args;
            // For a channel tree this is the selected child's type, for example MYCARDPOINT rather
            // than MY_CARD, which is why the switch lists every sub-type.
            PayType type = channel.getType();

            DataAnalyzeUtils.callThirdPay(activity, type.getDefName());

            switch (type) {
                case HMS: {
                    Logger.d("notifyOrderSuccess...HMS");
                    pageClass = PayHmsLayout.class;
                    // Store SDK pages receive the order info and the server's OrderResult. The
                    // response class chosen in tryOrder must match this cast.
                    args = PageStackManager.newArgMap().with("data", orderInfo).with("result", (OrderResult) result);
                    break;
                }
                case VIVO: {
                    Logger.d("notifyOrderSuccess...VIVO");
                    pageClass = PayVivoLayout.class;
                    args = PageStackManager.newArgMap().with("data", orderInfo).with("result", (OrderResult) result);
                    break;
                }
                case ONE_STORE: {
                    Logger.d("notifyOrderSuccess...ONE_STORE");
                    pageClass = PayOneStoreLayout.class;
                    args = PageStackManager.newArgMap().with("data", orderInfo).with("result", (OrderResult) result);
                    break;
                }
                case OPPO: {
                    Logger.d("notifyOrderSuccess...OPPO");
                    pageClass = PayOppoLayout.class;
                    args = PageStackManager.newArgMap().with("data", orderInfo).with("result", (OrderResult) result);
                    break;
                }
                case BAZAAR: {
                    pageClass = PayBazaarLayout.class;
                    args = PageStackManager.newArgMap().with("data", orderInfo).with("result", (OrderResult) result);
                    break;
                }
                case MTS_PAY: {
                    pageClass = PayMTSLayout.class;
                    args = PageStackManager.newArgMap().with("data", orderInfo).with("result", (OrderResult) result);
                    break;
                }
                case TAPTAP_PAY: {
                    pageClass = PayTapTapLayout.class;
                    args = PageStackManager.newArgMap().with("data", orderInfo).with("result", (OrderResult) result);
                    break;
                }
                case RUSTORE_PAY: {
                    pageClass = PayRuStoreLayout.class;
                    args = PageStackManager.newArgMap().with("data", orderInfo).with("result", (OrderResult) result);
                    break;
                }
                case SAMSUNG_PAY: {
                    pageClass = PaySamsungLayout.class;
                    args = PageStackManager.newArgMap().with("data", orderInfo).with("result", (OrderResult) result);
                    break;
                }
                case MY_CARD:
                case MYCARDBILLING_ZH839:
                case MYCARDBILLING_SNDH:
                case MYCARDBILLING_TGD:
                case MYCARDBILLING_YT:
                case MYCARDBILLING_WB:
                case MYCARDBILLING_YC:
                case MYCARDPOINT:
                case MYCARDINGAME:
                {
                    // The MyCard family gets a PayOrder and opens a web page. The order URL, the
                    // success and failure callback URLs and the amount details are passed so the
                    // page can tell the outcome.
                    PayOrder payOrder = (PayOrder) result;
                    pageClass = PayWebLayout.class;
                    args = PageStackManager.newArgMap().with("data", orderInfo).
                            with("url", payOrder.getOrderUrl()).
                            with("url_guard", payOrder.getCallbackUrl()).
                            with("url_failed", payOrder.getFailedCallbackUrl()).
                            with("hgOrderNum", payOrder.getHgOrderNum()).
                            with("amount", payOrder.getAmount()).
                            with("currency", payOrder.getCurrency());
                    break;
                }
                case GOOGLE_PLAY: {
                    Logger.d("notifyOrderSuccess...GOOGLE_PLAY");
                    pageClass = PayGoogleLayout.class;
                    args = PageStackManager.newArgMap().with("data", orderInfo).with("result", (OrderResult) result);
                    break;
                }
                case WEB_PAY:
                case MORE: {
                    pageClass = PayMoreLayout.class;
                    args = PageStackManager.newArgMap().with("data", orderInfo).with("result", (OrderResult) result);
                    break;
                }
                default: {
                    // Types without a page, such as __MAX__, end as a failure and launch nothing.
                    notifyOrderFail(activity, -2, "Unsupport pay channel!", onOrderListener);
                    return;
                }
            }

            PageStackManager.launchPage(activity, pageClass, args, true);

            // Analytics errors are swallowed so they cannot block the success callback below. The
            // cast follows the response class, OrderResult or PayOrder.
            try {
                if (result instanceof OrderResult) {
                    DataAnalyzeUtils.generateOrderToPay(activity, (OrderResult) result, orderInfo, type.getDefName(),"1","success");
                } else {
                    DataAnalyzeUtils.generateOrderToPay(activity, (PayOrder) result, orderInfo, type.getDefName(),"1","success");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reported only after the page has been launched.
            if (onOrderListener != null) {
                onOrderListener.onResult(0, null);
            }
        }
    }

    /**
     * The endpoint, response class and request parameters all come from PayTypeHelper, keyed by
     * the channel's type. The response object is created by reflection and handed to the HTTP
     * client. Only reflection errors thrown here synchronously are caught, and each is reported as
     * -2.
     */
    public static void tryOrder(Activity activity, PayChannel channel, OrderInfo orderInfo, OnOrderListener onOrderListener) {
        ServerRegistry.ApiEndpoint endpoint = PayTypeHelper.getChargeAction(channel.getType());
        Class<? extends BaseResponse> responseClass = PayTypeHelper.getChargeResultClass(channel.getType());
        final HashMap<String, Object> params = PayTypeHelper.getRequestParams(channel, orderInfo);

        try {
            DataAnalyzeUtils.getOrderInfo(activity, null, orderInfo, channel.getType().getDefName());
            // Requires an accessible no-argument constructor on the response class; otherwise the
            // catch blocks below report the failure.
            BaseResponse result = responseClass.newInstance();
            HttpClient.request(activity, endpoint.getFullUrl(), params, new HttpCallback<BaseResponse>() {
                @Override
                public BaseResponse getResponseResultObject() {
                    // The HTTP client is given this instance as the object for the response.
                    return result;
                }

                @Override
                public void onFailure(int statusCode, String err) {
                    // The concrete channel's type picks the cast: the MyCard family uses PayOrder
                    // and all others use OrderResult. Here the instance created above is logged
                    // with status "0" and the error text.
                    switch (channel.getPayChannel().getType()) {
                        case MY_CARD:
                        case MYCARDBILLING_ZH839:
                        case MYCARDBILLING_SNDH:
                        case MYCARDBILLING_TGD:
                        case MYCARDBILLING_YT:
                        case MYCARDBILLING_WB:
                        case MYCARDBILLING_YC:
                        case MYCARDPOINT:
                        case MYCARDINGAME:
                        {
                            DataAnalyzeUtils.generateOrderResult(activity, (PayOrder) result, orderInfo, channel.getType().getDefName(), "0", err);
                            break;
                        }

                        default: {
                            DataAnalyzeUtils.generateOrderResult(activity, ((OrderResult)result), orderInfo, channel.getType().getDefName(), "0", err);
                            break;
                        }
                    }

                    Logger.d("tryOrder onFailure statusCode=" + statusCode + ", err=" + err);
                    notifyOrderFail(activity, -2, err, onOrderListener);
                }

                @Override
                public void onSuccess(BaseResponse result, boolean warning) {
                    switch (channel.getPayChannel().getType()) {
                        case MY_CARD:
                        case MYCARDBILLING_ZH839:
                        case MYCARDBILLING_SNDH:
                        case MYCARDBILLING_TGD:
                        case MYCARDBILLING_YT:
                        case MYCARDBILLING_WB:
                        case MYCARDBILLING_YC:
                        case MYCARDPOINT:
                        case MYCARDINGAME:
                        {
                            DataAnalyzeUtils.generateOrderResult(activity, (PayOrder) result, orderInfo, channel.getType().getDefName(), "1", "success");
                            break;
                        }

                        default: {
                            DataAnalyzeUtils.generateOrderResult(activity, ((OrderResult)result), orderInfo, channel.getType().getDefName(), "1", "success");
                            break;
                        }
                    }

                    // A successful HTTP response is not yet a confirmed order; notifyOrderSuccess
                    // still checks the server code.
                    notifyOrderSuccess(activity, channel, orderInfo, onOrderListener, result);
                }
            });
        } catch (InstantiationException e) {
            e.printStackTrace();
            notifyOrderFail(activity, -2, e.getMessage(), onOrderListener);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            notifyOrderFail(activity, -2, e.getMessage(), onOrderListener);
        }
    }
}
