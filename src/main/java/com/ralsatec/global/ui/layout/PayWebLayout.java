/*
 * Shows a payment page in a WebView and turns its redirects into pay results. initData reads the
 * start URL, the success and failure URL prefixes and the order details, and initViews loads the
 * start URL. PayWebViewClient checks every navigation: a URL starting with the guard prefix means
 * success, and one starting with the failed prefix means failure. The query and fragment parsing
 * helpers read the URL's parameters. Page load errors also count as failures, and
 * PayWebChromeClient drives the progress bar.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.TextHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

public class PayWebLayout extends BaseLayout {
    public final boolean autoFinish = false;
    public int retryCount = 0;

    public String payUrl;
    public String guardUrl;
    public String failedUrl;
    public String orderNum;
    public String currency;
    public double amount;

    public WebView webView;
    public ProgressBar progressBar;

    public PayWebLayout(Activity activity) {
        super(activity);
    }

    @Override
    public boolean onBackPressed() {
        // Back steps through the page history first. On the first page it shows the cancel-tip
        // dialog instead. Returning true always consumes the key, so the layout does not close
        // here.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            PayCancelTipDialog.showPayCancelTip(activity);
        }
        return true;
    }

    @Override
    public int getContentViewId() {
        return R.layout.hg_sdk_layout_payweb;
    }

    @Override
    public int getToolbarId() {
        return 0;
    }

    @Override
    public void initViews() {
        progressBar = (ProgressBar) findView(R.id.progressbar);
        webView = (WebView) findView(R.id.webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new PayWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // payUrl is set in initData, so initData must run before the views are built.
        webView.loadUrl(payUrl);
        webView.getSettings().setSavePassword(false);
    }

    public class PayWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d("onPageFinished");
            // The loading indicator is hidden each time any page finishes loading.
            PayWebLayout.this.hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d("onPageStarted url: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.d("onReceivedSslError");
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.d("onReceivedError");
            // A load error ends the payment with code -2, using the WebView's description as the
            // message.
            dispatchPayFailure(PayWebLayout.this, parseBundle(failingUrl), description);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("shouldOverrideUrlLoading url:" + url);
            // Returning true stops the WebView from loading the URL; returning false lets it
            // navigate normally.
            return handleUrl(view, url);
        }

        public final boolean handleUrl(WebView view, String url) {
            Logger.d("Redirect URL: " + url);
            // 交易成功
            if (guardUrl != null && url.startsWith(guardUrl)) {
                Logger.d("交易成功：SUCCESS!");
                notifyPaySuccess(PayWebLayout.this, parseBundle(url));
                return true;
            }

            // 交易失败
            if (failedUrl != null && url.startsWith(failedUrl)) {
                Logger.d("交易失败：Failed!");
                Bundle bundle = parseBundle(url);
                // For example, failedUrl + "?error=timeout" reports "timeout"; a missing or blank
                // error parameter gives "pay failed".
                String msg = bundle.getString("error");
                if (TextHelper.isBlank(msg)) {
                    msg = "pay failed";
                }
                dispatchPayFailure(PayWebLayout.this, bundle, msg);
                return true;
            }
            return false;
        }
    }

    public class PayWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // progressBar stays null until initViews runs.
            if (progressBar == null) return;

            // Progress below 20 is raised to 20, so 5 and 19 both show as 20. A value of 100 hides
            // the bar, and any other value shows it again if it was hidden.
            if (newProgress < 20) {
                newProgress = 20;
            }
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }

    @Override
    public void initData(Map<String, Object> map) {
        super.initData(map);
        payUrl = getParam("url");
        guardUrl = getParam("url_guard");
        failedUrl = getParam("url_failed");
        orderNum = getParam("hgOrderNum");
        amount = getParam("amount");
        currency = getParam("currency");
    }

    public static Bundle parseQuery(String query) {
        final Bundle bundle = new Bundle();
        // A null query gives an empty bundle.
        String[] keyValues = query == null ? null : query.split("&");
        if (keyValues == null) {
            return bundle;
        }

        for (String keyValue : keyValues) {
            // The limit of 2 splits only on the first '=', so "a=b=c" gives key "a" with value
            // "b=c". A bare "flag" gives key "flag" with an empty value. Keys and values are
            // URL-decoded as UTF-8, and a later duplicate key replaces an earlier one.
            String[] key_value = keyValue.split("=", 2);
            try {
                if (key_value.length == 2) {
                    bundle.putString(URLDecoder.decode(key_value[0], "UTF-8"),
                            URLDecoder.decode(key_value[1], "UTF-8"));
                } else if (key_value.length == 1) {
                    bundle.putString(URLDecoder.decode(key_value[0], "UTF-8"), "");
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        return bundle;
    }

    public static Bundle parseUrlBundle(String url) {
        try {
            URL parsedUrl = new URL(url);
            Bundle bundle = parseQuery(parsedUrl.getQuery());
            // Fragment parameters are added after the query ones and replace them on the same key,
            // so "?a=1#a=2" yields a=2.
            bundle.putAll(parseQuery(parsedUrl.getRef()));
            return bundle;
        } catch (MalformedURLException e) {
            // A string that URL cannot parse gives an empty bundle, so callers see no parameters.
            return new Bundle();
        }
    }

    public static Bundle parseBundle(String url) {
        return parseUrlBundle(url);
    }

    public final void notifyPayFailure(Bundle bundle, String err) {
        // Every web failure is reported with code -2.
        payFailed(-2, err);
    }

    public static void dispatchPayFailure(PayWebLayout layout, Bundle bundle, String err) {
        layout.notifyPayFailure(bundle, err);
    }

    public final void handlePaySuccess(Bundle bundle) {
        // A tourist login whose "isPoint" is still 0 (the value when unset) also opens
        // PayEmptyLayout and sets both flags to 1, so this happens once. paySucceeded runs in both
        // cases, using the order number, amount and currency read in initData rather than the
        // redirect's parameters.
        boolean needToVerifyData = Global.getInstance().getLoginResult().getLoginChannel() == ThirdChannel.TOURIST.getValueInt() &&
                ConfigUtil.readConfigFromSharedPreferences(activity, "isPoint", 0) == 0;
        if (needToVerifyData) {
            startLayout(PayEmptyLayout.class, true);
            ConfigUtil.writeConfig2SharedPreferences(activity, "isPoint", 1);
            ConfigUtil.writeConfig2SharedPreferences(activity, "ispay", 1);
        }
        paySucceeded(orderNum, amount, currency);
    }

    public static void notifyPaySuccess(PayWebLayout layout, Bundle bundle) {
        layout.handlePaySuccess(bundle);
    }

}
