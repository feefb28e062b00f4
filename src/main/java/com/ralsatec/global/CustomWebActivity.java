/*
 * Loads the logout URL from Global into a WebView, with the access token, language, platform, game
 * name, current server URL and product code appended as query parameters. A JsBridge ties the page
 * to the WebView, registers an async invokeSdkMethod served by SdkMethodInvoker, and adds an error
 * handler. On back, the flags SdkMethodInvoker.accountDeleted and
 * ConstantUtils.sIsAutoAccountDelete decide which delete-account result is reported before the
 * activity finishes.
 */
package com.ralsatec.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.env.device.DeviceInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.web.ErrorHandler;
import com.ralsatec.global.web.JsBridge;
import com.ralsatec.global.web.SdkMethodInvoker;

public class CustomWebActivity extends BaseActivity {
    public WebView webView;
    public String webUrl;
    public JsBridge jsBridge;

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and, below, the WebView id are looked up by resource name at run time rather
        // than through generated R constants.
        setContentView(getResources().getIdentifier("hg_sdk_custom_web", "layout", getPackageName()));

        webUrl = Global.getInstance().getLogoutUrl();
        Logger.d("base logout url: " + webUrl);

        // Picks the separator so the added parameters join any existing query: a base ending in
        // "/page" gets "?", while one already holding "?a=1" gets "&".
        webUrl += (webUrl.contains("?") ? "&" : "?");

        // Values that can contain reserved characters go through Uri.encode; the language and
        // product code are appended as they are.
        webUrl += "accessToken=" + Uri.encode(Global.getInstance().getLoginResult().getAccessToken()) +
                "&lang=" + DeviceInfo.getLanguage(this) + "&platform=android" +
                "&gameName=" + Uri.encode(DeviceInfo.getGameName(this)) + "&link=" +
                Uri.encode(ServerRegistry.getCurrentServerUrl()) + "&pcode=" +
                Global.getInstance().getConfig().getProductCode();

        webView = findViewById(getResources().getIdentifier("custom_web", "id", getPackageName()));
        jsBridge = new JsBridge(this, this, webView);
        jsBridge.setup().addErrorHandler("", new ErrorHandler() {
            @Override
            public boolean onError(JsBridge jsBridge, int errorCode, String description, String failingUrl) {
                getWebView(CustomWebActivity.this).loadUrl("");
                return false;
            }
        }).addAsyncMethod("invokeSdkMethod", SdkMethodInvoker::invoke, SdkMethodInvoker.asyncOptions);

        jsBridge.loadUrl(webUrl);
    }

    public static WebView getWebView(CustomWebActivity activity) {
        return activity.webView;
    }

    @Override
    public void onBackPressed() {
        // A deleted account clears the stored login, reports 0 to the delete listener and sets
        // RESULT_OK. The auto-delete flag alone reports -1. Both flags end up false before
        // finishing, so the next visit starts clean.
        if (SdkMethodInvoker.accountDeleted) {
            SdkMethodInvoker.accountDeleted = false;
            Global.getInstance().setLoginResult(null);
            Global.getInstance().noticeOnDeleteAccountListener(0);
            setResult(Activity.RESULT_OK);
        } else if (ConstantUtils.sIsAutoAccountDelete) {
            Global.getInstance().noticeOnDeleteAccountListener(-1);
        }

        ConstantUtils.sIsAutoAccountDelete = false;

        finish();
    }
}
