/*
 * Shows the payment-method list in a WebView and starts an order when the page's script reports a
 * choice. initView titles the screen, gives the JsBridge a JSON string of order, device, SDK,
 * account and app data as its name, and exposes two async methods to the page. initData must run
 * first, because initView ends with hideTip, which loads payList.url through the bridge. initData
 * also builds, once, the JSON that getPaymentListResponse returns. handlePayClick checks the
 * chosen channel against payList, saves the choice as last_pay_info, and places the order through
 * PayOrderHelper; a page load error shows a tip overlay, and tapping it reloads the page.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.EventTracker;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.env.device.DeviceInfo;
import com.ralsatec.global.domain.PayConfig;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.third.pay.PayOrderHelper;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.web.ErrorHandler;
import com.ralsatec.global.web.JsBridge;
import com.ralsatec.global.web.SdkMethodHandler;

import java.util.Map;

import org.json.JSONObject;

public class PayListWebLayout extends BaseLayout {

    public WebView webView;
    public JsBridge bridge;
    public PayConfig payList;
    /**
     * Built once in initData and returned unchanged afterwards, so a last_pay_info saved by a
     * later handlePayClick only appears here after initData runs again.
     */
    public String paymentListResponse;
    public ViewGroup tipLayout;
    public ImageView loadingImage;
    public TextView tipText;

    public PayListWebLayout(Activity activity) {
        super(activity);
        // Pairs with the g_p_view_end event sent from showAfter, which brackets how long the
        // screen takes to appear.
        DataAnalyzeUtils.track(this.activity, "g_p_view_start");
    }

    @Override
    public int getToolbarId() {
        return R.layout.hg_sdk_layout_pay_toolbar_black;
    }

    @Override
    public int getContentViewId() {
        return R.layout.hg_sdk_layout_paylist_web;
    }

    @Override
    public void initView() {
        setTitle(DeviceInfo.getAppName(activity));
        webView = (WebView) findView(R.id.payWebView);
        webView.setBackgroundColor(Color.parseColor("#292929"));

        bridge = new JsBridge(activity, this, webView);
        // The name passed to setName is built at this moment, so it holds the order and login
        // state as of initView, not as of later calls.
        bridge.setup()
                .addErrorHandler("", new ErrorHandler() {
                    @Override
                    public boolean onError(JsBridge jsBridge, int errorCode, String description, String failingUrl) {
                        // On any load error the handler replaces the page and shows the tip
                        // overlay, so the user can tap it to retry through hideTip; it returns
                        // false.
                        getWebView(PayListWebLayout.this).loadUrl("");
                        showTipLayout(PayListWebLayout.this);
                        return false;
                    }
                })
                .setName(buildPayParams())
                .addAsyncMethod("invokeSdkNet", SdkMethodHandler::handlePaymentList, SdkMethodHandler.urlKeys)
                .addAsyncMethod("invokeSdkMethod", SdkMethodHandler::invokeSdkMethod, SdkMethodHandler.sdkMethodKeys);

        // initTipViews must come before hideTip, because hideTip uses tipLayout; hideTip also
        // performs the first page load.
        initTipViews();
        hideTip();
    }

    @Override
    public void initData(Map<String, Object> data) {
        super.initData(data);
        payList = getParam("payList");
        paymentListResponse = buildPayListData();
    }

    /**
     * Returns an object with lastPayInfo, the saved last_pay_info entry, and payList, the JSON of
     * the PayConfig. Any exception, including one from a null payList, is logged, and the keys
     * added before it are still returned.
     */
    public final String buildPayListData() {
        JSONObject res = new JSONObject();
        try {
            res.put("lastPayInfo", ConfigUtil.readConfigFromSharedPreferences(activity, "last_pay_info"));
            res.put("payList", payList.buildJson());
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return res.toString();
    }

    /**
     * Groups the values into order_data, device_data, sdk_data, account_data and other_data;
     * order_data is left out when orderInfo is null. If an exception occurs, it is logged and the
     * partly filled object is returned.
     */
    public final String buildPayParams() {
        JSONObject res = new JSONObject();
        try {
            if (orderInfo != null) {
                res.put("order_data", orderInfo.buildJson());
            }

            JSONObject deviceData = new JSONObject();
            deviceData.put("device_number", DeviceInfo.getDeviceNumber(activity));
            // Joins width and height with an x; for example, a 1080 by 2400 screen gives
            // 1080x2400.
            deviceData.put("screen_size", DeviceInfo.getScreenWidth(activity) + "x" + DeviceInfo.getScreenHeight(activity));
            deviceData.put("os_version", Build.VERSION.RELEASE);
            deviceData.put("device_model", Build.MODEL);
            deviceData.put("lang", DeviceInfo.getLanguage(activity));
            res.put("device_data", deviceData);

            JSONObject sdkData = new JSONObject();
            Global global = Global.getInstance();
            sdkData.put("gid", global.getGameId());
            sdkData.put("pjid", global.getProjectId());
            sdkData.put("pcode", global.getProductCode());
            sdkData.put("pkey", global.getProductKey());
            sdkData.put("sdk_version", "4.5.8.9");
            res.put("sdk_data", sdkData);

            JSONObject accountData = new JSONObject();
            UserInfo2 loginResult = Global.getInstance().getLoginResult();
            // Without a login result, account_data is still sent, as an empty object.
            if (loginResult != null) {
                accountData.put("uid", loginResult.getSuid());
                accountData.put("token", loginResult.getAccessToken());
                accountData.put("login_name", loginResult.getUsername());
            }
            res.put("account_data", accountData);

            JSONObject otherData = new JSONObject();
            otherData.put("package_name", activity.getPackageName());
            otherData.put("game_name", DeviceInfo.getAppName(activity));
            otherData.put("help_email", Global.getInstance().getHelpEmail());
            // Sends the boolean from isGoldTheme under skinType.
            otherData.put("skinType", SDKManager.getConfig().isGoldTheme());
            res.put("other_data", otherData);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return res.toString();
    }

    public String getPaymentListResponse() {
        return paymentListResponse;
    }

    /**
     * Null params only record an error event. Otherwise payItem is parsed into a fresh PayChannel,
     * which must match a channel in payList before any order starts.
     */
    public void handlePayClick(JSONObject params) {
        if (params != null) {
            JSONObject payItem = params.optJSONObject("payItem");
            PayChannel payChannel = new PayChannel();
            payChannel.parseJson(payItem);
            if (isValidChannel(payChannel)) {
                // The whole params object is saved before the order starts, so it becomes
                // lastPayInfo the next time buildPayListData runs, even if the order later fails.
                ConfigUtil.writeConfig2SharedPreferences(activity, "last_pay_info", params.toString());
                startPay(payChannel);
            } else {
                EventTracker.trackWithParams(activity, "g_p_click_pay", "err", "reason",
                        ErrorMessage.PAY_VALID_PAYMENT.getCode());
                showToast(ErrorMessage.PAY_FAILED.getMessage(activity));
            }
        } else {
            EventTracker.trackWithParams(activity, "g_p_click_pay", "err", "reason", "no params");
        }
    }

    /**
     * The check uses contains, so the match depends on how PayChannel defines equality, not on
     * object identity.
     */
    public final boolean isValidChannel(PayChannel payChannel) {
        return payList.allPayChannels.contains(payChannel);
    }

    public final void startPay(PayChannel payChannel) {
        // Sends the analytics events and shows the loading view before the order call. The
        // listener hides the loading view on every result and shows a toast only for code -2.
        DataAnalyzeUtils.selectPayMethod(activity, null, orderInfo, payChannel.getType().getDefName());
        DataAnalyzeUtils.track(activity, "g_p_click_pay");
        showLoading();
        PayOrderHelper.tryOrder(activity, payChannel, orderInfo, new PayOrderHelper.OnOrderListener() {
            @Override
            public void onResult(int code, String desc) {
                hideLoading();
                if (code == -2) {
                    showToast(desc);
                }
            }
        });
    }

    /**
     * Tapping the overlay hides it and reloads the list page.
     */
    private void onTipClick(View v) {
        hideTip();
    }

    public final void hideTip() {
        tipLayout.setVisibility(View.GONE);
        // Loads through the bridge rather than the WebView directly, and needs payList to be set.
        bridge.loadUrl(payList.url);
    }

    public final void showTip() {
        tipLayout.setVisibility(View.VISIBLE);
    }

    public final void initTipViews() {
        tipLayout = (ViewGroup) findView(R.id.hg_pay_tip_layout);
        loadingImage = (ImageView) findView(R.id.hg_pay_img_loading);
        tipText = (TextView) findView(R.id.hg_pay_tv_tip);
        tipLayout.setOnClickListener(v -> onTipClick(v));
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press by returning true and shows a cancel-confirmation dialog instead
        // of closing.
        PayCancelTipDialog.showPayCancelTip(activity);
        return true;
    }

    public void logout() {
        // Closes this layout before asking the SDK to log out.
        close();
        SDKManager.logout(activity);
    }

    @Override
    public void showAfter() {
        super.showAfter();
        DataAnalyzeUtils.track(activity, "g_p_view_end");
    }

    /**
     * Static accessor used by the anonymous error handler in initView.
     */
    public static WebView getWebView(PayListWebLayout layout) {
        return layout.webView;
    }

    /**
     * Static helper used by the error handler to show the tip overlay.
     */
    public static void showTipLayout(PayListWebLayout layout) {
        layout.showTip();
    }
}
