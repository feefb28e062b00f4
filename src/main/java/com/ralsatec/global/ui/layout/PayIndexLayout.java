/*
 * Starts the payment flow by asking the server which payment channels exist for the order's goods
 * id, then moves to the next step without a view of its own. A feature flag picks the legacy
 * request or the new one, which can also lead to a web-based list. Each response is checked in
 * turn for a nonzero code, no channels, and no usable channels, and any of these ends the flow
 * with result -2. A lone usable channel is ordered at once through PayOrderHelper; otherwise a
 * list layout replaces this one. Successful responses also store detainment text in
 * PayCancelTipDialog's static fields, which the cancel tip reads later.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.text.TextUtils;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.business.PayFeatureConfig;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.constants.SdkKeys;
import com.ralsatec.global.domain.PayChannelList;
import com.ralsatec.global.domain.PayConfig;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.httplibrary.ReflectCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.third.pay.PayChannelTree;
import com.ralsatec.global.third.pay.PayOrderHelper;
import com.ralsatec.global.ui.dialog.BindDialog;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.HttpClient;

import java.util.HashMap;
import java.util.List;

/**
 * 支付流程首页
 */
public class PayIndexLayout extends BaseLayout {

    public PayIndexLayout(Activity activity) {
        super(activity);
    }

    @Override
    public int getToolbarId() {
        return 0;
    }

    @Override
    public int getContentViewId() {
        return 0;
    }

    /**
     * Hide the loading indicator started in showAfter first, so it does not stay on screen if the
     * layout is destroyed while the request is still pending.
     */
    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void initView() {
        //支付列表页展示的统计
        DataAnalyzeUtils.showPayListWindow(activity, null, orderInfo);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void showAfter() {
        // Loading stays visible until finishPayWithResult hides it on a failure path or onDestroy
        // runs when this layout goes away.
        showLoading();
        DataAnalyzeUtils.track(activity, "g_p_list_layout_end");
        // Both branches send the same statistics, goods id and error handling; only the endpoint,
        // the response type and the possible next layouts differ.
        if(PayFeatureConfig.getInstance().isLegacyPayList()) {
            getPayList();
        }else{
            getPayListNew();
        }
    }

    /**
     * Legacy path: the response holds channels as an array and there is no web-list branch. The
     * order listener is written inline here, while the new path calls startOrder.
     */
    @Deprecated
    private void getPayList() {
        //支付列表获取开始统计
        DataAnalyzeUtils.getPayList(activity, null, orderInfo);
        //支付类型列表，有哪些支付方式、哪些可用
        HashMap<String, Object> requestParams = new HashMap<>();
        // The server returns the channels for this goods id only, so the list depends on the
        // product being bought.
        requestParams.put("propId", orderInfo.getGoodsId());
        HttpClient.request(activity, ServerRegistry.ApiEndpoint.PAY_TYPE_LIST.getFullUrl(), requestParams, new ReflectCallback<PayChannelList>(PayChannelList.class) {
            @Override
            public void onSuccess(PayChannelList data, boolean warning) {
                //支付列表获取成功统计
                DataAnalyzeUtils.returnPayList(activity, null, orderInfo, data.toString(), "1", "success");
                // A nonzero code is a server-side refusal, and its message goes unchanged to the
                // user and the result.
                if (data.getCode() != 0) {
                    finishPayWithResult(-2, data.getMsg());
                    return;
                }
                // These fields are static and set only after the code check passes, so a refused
                // response leaves the previous detainment content in place.
                PayCancelTipDialog.helpInfo = data.payDetainmentContent;
                PayCancelTipDialog.helpType = data.payDetainmentType;
                PayChannel[] payChannelArray = data.channels;
                // Two failure messages are kept apart: no channels at all gives PAY_NO_PAYMENT,
                // while channels that genList reduces to nothing give PAY_VALID_PAYMENT.
                if (payChannelArray == null || payChannelArray.length == 0) {
                    finishPayWithResult(-2, ErrorMessage.PAY_NO_PAYMENT.getMessage());
                    return;
                }
                List<PayChannel> payChannelList = PayChannelTree.genList(data.channels, activity);
                if (payChannelList == null || payChannelList.size() == 0) {
                    finishPayWithResult(-2, ErrorMessage.PAY_VALID_PAYMENT.getMessage());
                    return;
                }
                // Shortcut for a single entry. A tree with children [A] orders A directly, a tree
                // with children [A, B] still opens the list to choose, and a plain channel C is
                // ordered directly.
                if (payChannelList.size() == 1) {
                    PayChannel channel = payChannelList.get(0);
                    if (channel instanceof PayChannelTree) {
                        PayChannelTree payChannelTree = (PayChannelTree) channel;
                        if (payChannelTree.getChildren() != null && !payChannelTree.getChildren().isEmpty()) {
                            if (payChannelTree.getChildren().size() == 1) {
                                // Only result -2 ends the flow here; other result codes cause no
                                // action in this layout.
                                PayOrderHelper.tryOrder(activity, payChannelTree.getChildren().get(0), orderInfo, new PayOrderHelper.OnOrderListener() {
                                    @Override
                                    public void onResult(int resultCode, String message) {
                                        if (resultCode == -2) {
                                            finishPayWithResult(resultCode, message);
                                        }
                                    }
                                });
                                return;
                            }
                            showLayout(PayListLayout.class, newParams().with("channels", payChannelList), true);
                            return;
                        }
                        // a single tree without children offers nothing to pay with
                        finishPayWithResult(-2, ErrorMessage.PAY_VALID_PAYMENT.getMessage());
                        return;
                    } else {
                        PayOrderHelper.tryOrder(activity, channel, orderInfo, new PayOrderHelper.OnOrderListener() {
                            @Override
                            public void onResult(int resultCode, String message) {
                                if (resultCode == -2) {
                                    finishPayWithResult(resultCode, message);
                                }
                            }
                        });
                        return;
                    }
                }
                // The bind prompt appears only when the login result has bindTipState 1, the user
                // logged in as a tourist, and the stored no-longer-notice value is missing or "0".
                // The list layout is shown right after it either way.
                if (Global.getInstance().getLoginResult().getBindTipState() == 1) {
                    String noLongerNotice = ConfigUtil.readConfigFromSharedPreferences(activity, SdkKeys.touristNoLongerNoticeKey);
                    if (Global.getInstance().getLoginResult().getLoginType() == ThirdChannel.TOURIST.getValueInt() &&
                            (noLongerNotice == null || noLongerNotice.equals("0"))) {
                        DialogLauncher.show(activity, BindDialog.class, DialogLauncher.create()
                                .with("key_overlay", true).with("key_not_show", 1).with("type", "pay_layout"));
                    }
                }
                showLayout(PayListLayout.class, newParams().with("channels", payChannelList), true);
            }

            @Override
            public void onFailure(int resultCode, String message) {
                //支付列表获取失败统计
                DataAnalyzeUtils.returnPayList(activity, null, orderInfo, "", "0", message);
                // The HTTP result code is not passed on; every request failure is reported as -2
                // with the failure message.
                finishPayWithResult(-2, message);
            }
        });
    }

    /**
     * Current path: PayConfig carries a flat channel list and an optional url, and the url decides
     * between the native and web list.
     */
    private void getPayListNew() {
        //支付列表获取开始统计
        DataAnalyzeUtils.getPayList(activity, null, orderInfo);
        //支付类型列表，有哪些支付方式、哪些可用
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("propId", orderInfo.getGoodsId());
        HttpClient.request(activity, ServerRegistry.ApiEndpoint.PAY_TYPE_LIST_NEW.getFullUrl(), requestParams, new ReflectCallback<PayConfig>(PayConfig.class) {
            @Override
            public void onSuccess(PayConfig data, boolean warning) {
                //支付列表获取成功统计
                DataAnalyzeUtils.returnPayList(activity, null, orderInfo, data.toString(), "1", "success");
                if (data.getCode() != 0) {
                    finishPayWithResult(-2, data.getMsg());
                    return;
                }
                PayCancelTipDialog.helpInfo = data.payDetainmentContent;
                PayCancelTipDialog.helpType = data.payDetainmentType;
                List<PayChannel> payChannelAll = data.allPayChannels;
                if (payChannelAll == null || payChannelAll.size() == 0) {
                    finishPayWithResult(-2, ErrorMessage.PAY_NO_PAYMENT.getMessage());
                    return;
                }
                List<PayChannel> payChannels;
                // `noUrl` is true when data.url is empty. An empty url builds a native list with
                // genList and shows it in PayListLayout. A non-empty url filters with
                // getValidChannels and passes the whole PayConfig to PayListWebLayout.
                boolean noUrl = TextUtils.isEmpty(data.url);
                if (noUrl) {
                    payChannels = PayChannelTree.genList(payChannelAll, activity);
                } else {
                    payChannels = data.getValidChannels(activity);
                }
                if (payChannels == null || payChannels.size() == 0) {
                    finishPayWithResult(-2, ErrorMessage.PAY_VALID_PAYMENT.getMessage());
                    return;
                }
                // The single-entry shortcut also runs when a url is present, so the web list opens
                // only when at least two valid channels remain.
                if (payChannels.size() == 1) {
                    PayChannel channel = payChannels.get(0);
                    if (channel instanceof PayChannelTree) {
                        PayChannelTree payChannelTree = (PayChannelTree) channel;
                        if (payChannelTree.getChildren() != null && !payChannelTree.getChildren().isEmpty()) {
                            if (payChannelTree.getChildren().size() == 1) {
                                startOrder(payChannelTree.getChildren().get(0));
                                return;
                            }
                            showLayout(PayListLayout.class, newParams().with("channels", payChannels), true);
                            return;
                        }
                        // a single tree without children offers nothing to pay with
                        finishPayWithResult(-2, ErrorMessage.PAY_VALID_PAYMENT.getMessage());
                        return;
                    } else {
                        startOrder(channel);
                        return;
                    }
                }
                if (Global.getInstance().getLoginResult().getBindTipState() == 1) {
                    String noLongerNotice = ConfigUtil.readConfigFromSharedPreferences(activity, SdkKeys.touristNoLongerNoticeKey);
                    if (Global.getInstance().getLoginResult().getLoginType() == ThirdChannel.TOURIST.getValueInt() &&
                            (noLongerNotice == null || noLongerNotice.equals("0"))) {
                        DialogLauncher.show(activity, BindDialog.class, DialogLauncher.create()
                                .with("key_overlay", true).with("key_not_show", 1).with("type", "pay_layout"));
                    }
                }
                if (noUrl) {
                    showLayout(PayListLayout.class, newParams().with("channels", payChannels), true);
                } else {
                    // The web layout receives the whole PayConfig, not the filtered payChannels
                    // list computed above.
                    showLayout(PayListWebLayout.class, newParams().with("payList", data), true);
                }
            }

            @Override
            public void onFailure(int resultCode, String message) {
                //支付列表获取失败统计
                DataAnalyzeUtils.returnPayList(activity, null, orderInfo, "", "0", message);
                finishPayWithResult(-2, message);
            }
        });
    }

    /**
     * Ends the flow: only -2 shows a toast. Any Throwable from showToast is swallowed so that
     * deliverResult still runs and the caller always gets the result.
     */
    public final void finishPayWithResult(final int resultCode, final String resultMsg) {
        hideLoading();
        if (resultCode == -2) {
            try {
                showToast(resultMsg);
            } catch (Throwable e) {
            }
        }
        deliverResult(resultCode, resultMsg);
    }

    /**
     * Orders one leaf channel. A -2 result ends the whole flow, while other codes leave the flow
     * to PayOrderHelper with this layout unchanged.
     */
    public final void startOrder(PayChannel payChannel) {
        PayOrderHelper.tryOrder(activity, payChannel, orderInfo, new PayOrderHelper.OnOrderListener() {
            @Override
            public void onResult(int resultCode, String message) {
                if (resultCode == -2) {
                    finishPayWithResult(resultCode, message);
                }
            }
        });
    }

}
