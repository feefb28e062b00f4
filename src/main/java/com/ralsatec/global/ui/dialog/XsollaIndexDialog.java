/*
 * Has no layout of its own (id 0, empty setupViews). Once shown it requests the store URL, and
 * every outcome either opens the store or reports to Global and closes the dialogs. readArguments
 * fills isOut, cpUid and orderInfo, which requestStoreUrl then sends. As OnPayListener the dialog
 * is handed to PayUtils.openUri or to XsollaWebDialog, and its three callbacks turn the store's
 * outcome into pay codes.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.domain.UrlConfig;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ReflectCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.PayUtils;

import java.util.HashMap;

/**
 * HgActivity type 12: the Xsolla web store. Asks the server for the user's store URL
 * (PAY_XSOLLA), then shows it in XsollaWebDialog, or with "isOut" opens it outside the app. The
 * store page's outcome goes to the game's pay listener: 0 paid, -1 closed, -2 failed.
 */
public class XsollaIndexDialog extends BaseDialog implements OnPayListener {
    public boolean isOut;
    public String cpUid;
    public OrderInfo orderInfo;

    public XsollaIndexDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void readArguments(java.util.Map<String, Object> params) {
        // Defaults to false, so without the flag the store opens in XsollaWebDialog.
        isOut = getParamOrDefault("isOut", Boolean.FALSE);
        cpUid = getParam("cpUid");
        Object data = getParam("data");
        // "data" is kept only when it is an OrderInfo. Anything else, or nothing, leaves orderInfo
        // null, and the request then goes without goods, role and server.
        orderInfo = data instanceof OrderInfo ? (OrderInfo) data : null;
    }

    @Override
    public void trackShowAfter() {
        super.trackShowAfter();
        // The URL request starts from this post-show hook, after the parent's own step.
        requestStoreUrl();
    }

    public final void requestStoreUrl() {
        showLoading();
        HashMap<String, Object> args = new HashMap<>();
        UserInfo2 user = Global.getInstance().getLoginResult();
        // Without a login the token is sent as null rather than left out.
        args.put("accessToken", user == null ? null : user.getAccessToken());
        args.put("cpUid", cpUid);
        if (orderInfo != null) {
            args.put("goodsId", orderInfo.getGoodsId());
            args.put("roleId", orderInfo.getRoleId());
            args.put("serverId", orderInfo.getServerId());
        }
        HttpClient.request(activity, ServerRegistry.ApiEndpoint.PAY_XSOLLA.getFullUrl(), args,
                new ReflectCallback<UrlConfig>(UrlConfig.class) {
                    @Override
                    public void onSuccess(UrlConfig result, boolean warning) {
                        dismissLoading();
                        // A non-zero code and a code 0 with an empty URL both end in fail.
                        // Example: code 0 with url "" reports -2 with "url..is..null"; code 7
                        // reports -2 with the server's msg.
                        if (result.getCode() != 0 || TextUtils.isEmpty(result.getUrl())) {
                            fail(result.getCode() != 0 ? result.getMsg() : "url..is..null");
                            return;
                        }
                        openStore(result.getUrl());
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissLoading();
                        // A transport failure takes the same path: toast, -2 to the game, all
                        // dialogs closed.
                        fail(msg);
                    }
                });
    }

    public final void openStore(String url) {
        // With isOut, this dialog is handed to openUri as the pay listener while every dialog
        // closes.
        if (isOut) {
            // The store runs outside the app; this screen is done.
            PayUtils.openUri(activity, Uri.parse(url), this);
            DialogLauncher.closeAll(activity);
            return;
        }
        // Otherwise the URL and this dialog, as "pay_listener", go to XsollaWebDialog, so its pay
        // callbacks land in the three methods below.
        DialogLauncher.show(activity, XsollaWebDialog.class, DialogLauncher.newParams()
                .with("key_overlay", Boolean.TRUE)
                .with("xsollaUrl", url)
                .with("pay_listener", this), true);
    }

    public final void fail(String msg) {
        showToast(msg);
        // The -2 is reported before the dialogs close.
        Global.getInstance().noticePayResult(-2, msg);
        DialogLauncher.closeAll(activity);
    }

    @Override
    public void onPaySucceed(ThirdChannel channel, PayResult result) {
        // The reported order number is the result's hgOrderNum, or null when no result came.
        Global.getInstance().noticePayResult(0, result == null ? null : result.getHgOrderNum());
    }

    /** A failure with no message is the store left after the close check of no order: closed. */
    @Override
    public void onPayFailed(ThirdChannel channel, String message) {
        Global.getInstance().noticePayResult(message == null ? -1 : -2, message);
    }

    @Override
    public void onPayCancel(ThirdChannel channel) {
        // A cancel always reports -1 with no message.
        Global.getInstance().noticePayResult(-1, null);
    }
}
