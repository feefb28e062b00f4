/*
 * BridgeHandlers.JS_BRIDGE_INTERCEPTOR is one implementation; it answers only the bridge script
 * request.
 */
package com.ralsatec.global.web;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/** Answers a request of the page itself, or returns null to let the WebView load it. */
public interface InterceptHandler {

    WebResourceResponse intercept(JsBridge bridge, WebView view, String url);
}
