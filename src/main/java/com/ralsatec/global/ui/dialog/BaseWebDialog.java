/*
 * Shows a web page in a dialog stretched over the whole screen and connects the page to the SDK.
 * Subclasses set url or webUrl before setupViews runs, and they override the empty hooks.
 * onUrlLoading receives links the page cannot open itself. applyOrderNumber and handleResultUrl
 * receive what the page reports through the HgSdk script object. Page start, finish and error
 * drive the loading spinner.
 */
package com.ralsatec.global.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;

/**
 * Full-screen dialog showing a web page (webUrl, else url, both set from the params). Two headers:
 * the default one with back and close, and the help one with exit. Links the page should not
 * open itself (other than http and https) go to onUrlLoading; the page reports an order number
 * and a result URL through the "HgSdk" script object.
 */
public abstract class BaseWebDialog extends BaseDialog {
    public WebView webView;
    public View defaultHeader;
    public View helpHeader;
    public View exitButton;
    public String url;
    public String webUrl;

    public BaseWebDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_web;
    }

    @Override
    public void setContentView(View view) {
        // The layout params size only the content view; the window attributes below stretch the
        // dialog window itself to the full screen.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void setupViews() {
        defaultHeader = findTaggedView(R.id.web_default_header);
        helpHeader = findTaggedView(R.id.web_help_header);
        // backButton and closeButton are fields inherited from BaseDialog, filled from this
        // layout.
        backButton = findTaggedView(R.id.web_back);
        closeButton = findTaggedView(R.id.web_close);
        exitButton = findTaggedView(R.id.web_exit);
        // One listener sends all three header buttons to onViewClick, which a subclass can
        // override.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        };
        backButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
        exitButton.setOnClickListener(listener);
        webView = findTaggedView(R.id.webview);
        // Scripts and DOM storage are enabled so the page can run and can call the HgSdk bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning false lets the WebView load http and https links itself. Any other
                // scheme, and a null link, goes to onUrlLoading and is consumed by returning true.
                // For example, a market: link never loads in the WebView.
                if (link != null && (link.startsWith("http://") || link.startsWith("https://"))) {
                    return false;
                }
                onUrlLoading(link);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                BaseWebDialog.this.onPageStarted(link);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                BaseWebDialog.this.onPageFinished(link);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older overload reports only main-page failures with a URL; the default hook
                // hides the spinner.
                onLoadError(failingUrl);
            }
        });
        // The page calls these methods as HgSdk.applyOrderNumber(...) and
        // HgSdk.handleResultUrl(...). WebView runs them on a background thread, not the UI thread,
        // so overrides that touch views must post to the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void applyOrderNumber(String number) {
                BaseWebDialog.this.applyOrderNumber(number);
            }

            @JavascriptInterface
            public void handleResultUrl(String link) {
                BaseWebDialog.this.handleResultUrl(link);
            }
        }, "HgSdk");
        // webUrl wins when both are set; when neither is set, the page stays blank.
        String page = webUrl != null ? webUrl : url;
        if (page != null) {
            webView.loadUrl(page);
        }
    }

    /**
     * Each page start shows the spinner, and a finish or an error hides it again.
     */
    public void onPageStarted(String url) {
        showLoading();
    }

    public void onPageFinished(String url) {
        dismissLoading();
    }

    public void onLoadError(String url) {
        dismissLoading();
    }

    /**
     * Empty hooks: without an override, the link, the order number and the result URL are dropped.
     */
    public void onUrlLoading(String url) {}

    public void applyOrderNumber(String number) {}

    public void handleResultUrl(String url) {}

    /**
     * Back goes back in the page history first; back on the first page and close end the dialog.
     */
    public void onViewClick(View v) {
        // With history, back steps one page back. For example, after A then B, back shows A, and a
        // second back closes the dialog.
        if (v == backButton && webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        onCloseClicked();
    }

    public void handleBack() {
        onViewClick(backButton);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, the system back key follows the same path as the header back
        // button.
        handleBack();
    }
}
