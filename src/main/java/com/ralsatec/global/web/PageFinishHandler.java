/*
 * Callback for a finished page load, given the bridge it belongs to.
 */
package com.ralsatec.global.web;

import android.webkit.WebView;

public interface PageFinishHandler {

    void onPageFinished(JsBridge bridge, WebView view, String url);
}
