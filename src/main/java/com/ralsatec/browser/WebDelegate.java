/*
 * A WebView with JavaScript, DOM storage and UTF-8 default text encoding turned on, which records
 * the first URL passed to loadUrl(String).
 */
package com.ralsatec.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** A browser page: a WebView that keeps the first URL it loaded. */
public class WebDelegate extends WebView {

    private String originalUrl;

    @SuppressLint("SetJavaScriptEnabled")
    public WebDelegate(Context context) {
        super(context);
        WebSettings s = getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDefaultTextEncodingName("utf-8");
    }

    @Override
    public void loadUrl(String url) {
        // Only the first call records the URL; later loads and redirects leave originalUrl as it
        // was. Loads through other loadUrl overloads are not recorded.
        if (originalUrl == null) {
            originalUrl = url;
        }
        super.loadUrl(url);
    }

    public String getOriginalUrl() {
        return originalUrl;
    }
}
