/*
 * Hook for a WebView url load, given the page's JsBridge too.
 */
package com.ralsatec.global.web;

import android.webkit.WebView;

public interface UrlOverrideHandler {

    boolean shouldOverrideUrlLoading(JsBridge bridge, WebView view, String url);
}
