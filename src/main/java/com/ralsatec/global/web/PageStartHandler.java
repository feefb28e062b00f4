/*
 * Callback for the start of a page load, with the page's favicon if known.
 */
package com.ralsatec.global.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface PageStartHandler {

    void onPageStarted(JsBridge bridge, WebView view, String url, Bitmap favicon);
}
