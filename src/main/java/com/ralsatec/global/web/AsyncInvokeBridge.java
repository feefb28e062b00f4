/*
 * Connects one named async method between the page and the app. buildScript emits the page-side
 * function, which stores its callback under a new numbered id and calls invoke. invoke runs the
 * handler, then posts a script that calls __answer with that id and the result.
 */
package com.ralsatec.global.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The JavaScript interface object of an async method: the page's call runs the handler, and its
 * result goes back to the page's callback through the WebView on the main thread.
 */
public class AsyncInvokeBridge {

    private final JsBridge bridge;
    private final String name;
    private final AsyncHandler handler;
    private final String[] argKeys;

    public AsyncInvokeBridge(JsBridge bridge, String name, AsyncHandler handler, String[] argKeys) {
        this.bridge = bridge;
        this.name = name;
        this.handler = handler;
        this.argKeys = argKeys;
    }

    @JavascriptInterface
    public void invoke(String data, String callbackId) {
        // JavaScript interface methods run on a WebView background thread, not the main thread, so
        // the handler runs there too and must not touch views directly.
        Object result = handler.invoke(bridge, name, data);
        // Both values go through JSONObject.quote, so quotes or line breaks in them stay inside
        // string literals; a null result is sent as an empty string.
        final String script = "window." + BridgeHandlers.JS_OBJECT + ".__answer(" + JSONObject.quote(callbackId)
                + ", " + JSONObject.quote(result == null ? "" : String.valueOf(result)) + ");";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bridge.getWebView().evaluateJavascript(script, null);
            }
        });
    }

    /** The page-side method: the arguments named by argKeys, then the callback for the answer. */
    public String buildScript(String invokePrefix) {
        return name + ": function(" + SyncInvokeBridge.argList(argKeys, true) + ") { var id = String(++this.__seq);"
                + " this.__callbacks[id] = callback; window." + invokePrefix + name + ".invoke("
                + SyncInvokeBridge.argsJson(argKeys) + ", id); }";
    }
}
