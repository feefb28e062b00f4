/*
 * Forwards WebView callbacks to the named handler maps held by a JsBridge. Each callback walks the
 * matching SortedMap in ascending key order. Page start, page finish and error handlers all run.
 * Intercept and URL-override handlers stop at the first one that produces a response or returns
 * true, and otherwise fall back to the default WebViewClient behaviour. Load errors are also
 * reported through EventTracker. The WebResourceRequest overloads turn the request URL into a
 * string and delegate to the string overloads, so one code path serves every API level.
 */
package com.ralsatec.global.web;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralsatec.global.analyze.EventTracker;
import com.ralsatec.global.utils.Logger;

import java.util.Iterator;
import java.util.Map;

public class BridgeWebViewClient extends WebViewClient {

    /**
     * Handler maps are read from this bridge at each callback rather than copied, so handlers
     * registered after this client is installed still take effect.
     */
    public final JsBridge bridge;

    public BridgeWebViewClient(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Every registered handler is called, in key order, regardless of what earlier ones did.
        Map<String, PageFinishHandler> handlers = bridge.pageFinishHandlers;
        if (!handlers.isEmpty()) {
            Iterator<String> it = handlers.keySet().iterator();
            while (it.hasNext()) {
                String n = it.next();
                PageFinishHandler h = handlers.get(n);
                h.onPageFinished(bridge, view, url);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Map<String, PageStartHandler> handlers = bridge.pageStartHandlers;
        if (!handlers.isEmpty()) {
            Iterator<String> it = handlers.keySet().iterator();
            while (it.hasNext()) {
                String n = it.next();
                PageStartHandler h = handlers.get(n);
                h.onPageStarted(bridge, view, url, favicon);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.d("onReceivedHttpError2 code=" + errorCode + " url=" + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Reported before the handlers run, as alternating key/value arguments; the int code is
        // turned into a string to fit that pattern.
        EventTracker.trackEvent(view.getContext(), "g_p_web_err",
                "method", "onReceivedError",
                "errorCode", errorCode + "",
                "description", description,
                "failingUrl", failingUrl);

        // Handlers receive the bridge rather than the WebView; they get the same code, description
        // and URL that were tracked above.
        Map<String, ErrorHandler> handlers = bridge.errorHandlers;
        if (!handlers.isEmpty()) {
            Iterator<String> it = handlers.keySet().iterator();
            while (it.hasNext()) {
                String n = it.next();
                ErrorHandler h = handlers.get(n);
                h.onReceivedError(bridge, errorCode, description, failingUrl);
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Logger.d("onReceivedHttpError");
        // Each value falls back to a fixed message when the response or request is null. This
        // callback only logs and tracks; the bridge's errorHandlers are not notified of HTTP
        // errors.
        EventTracker.trackEvent(view.getContext(), "g_p_web_err",
                "method", "onReceivedHttpError",
                "errorCode", errorResponse!=null?errorResponse.getStatusCode()+"":"errorResponse is null",
                "description", errorResponse!=null?errorResponse.getReasonPhrase():"errorResponse is null",
                "failingUrl", request!=null?request.getUrl():"request is null");
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The request is reduced to its URL string, so intercept handlers never see its headers or
        // method.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        Logger.d("request url=" + url);
        Map<String, InterceptHandler> handlers = bridge.interceptHandlers;
        // Null map entries are skipped instead of being called.
        if (null != handlers && !handlers.isEmpty()) {
            Iterator<String> it = handlers.keySet().iterator();
            while (it.hasNext()) {
                String n = it.next();
                InterceptHandler h = handlers.get(n);
                if (null == h) {
                    continue;
                }

                // The first handler in key order that returns a non-null response wins, and later
                // handlers are not asked. For example, with keys "a" and "heroJsBridge", "a" is
                // consulted first.
                WebResourceResponse response = h.intercept(bridge, view, url);
                if (null != response) {
                    Logger.d("\tintercept request url=" + url);
                    return response;
                }
            }
        }

        // When nothing intercepts the request, the default result lets the WebView load it
        // normally.
        return super.shouldInterceptRequest(view, url);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Map<String, UrlOverrideHandler> handlers = bridge.urlHandlers;
        if (!handlers.isEmpty()) {
            Iterator<String> it = handlers.keySet().iterator();
            while (it.hasNext()) {
                String n = it.next();
                UrlOverrideHandler h = handlers.get(n);
                // Returning true stops the loop and tells the WebView not to load the URL itself.
                boolean override = h.shouldOverrideUrlLoading(bridge, view, url);
                if (override) {
                    return true;
                }
            }
        }

        // No handler claimed the URL, so the default decision applies.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
