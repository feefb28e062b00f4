/*
 * Connects one named sync method. buildScript emits a page function that packs its arguments into
 * JSON and returns invoke's answer. invoke hands that JSON to the handler. argList and argsJson
 * are shared with AsyncInvokeBridge and skip null or empty keys.
 */
package com.ralsatec.global.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

/**
 * The JavaScript interface object of a sync method: the page's call runs the handler and gets its
 * result back as text.
 */
public class SyncInvokeBridge {

    final JsBridge bridge;
    final String name;
    final String[] argKeys;
    private final SyncHandler handler;

    public SyncInvokeBridge(JsBridge bridge, String name, SyncHandler handler, String[] argKeys) {
        this.bridge = bridge;
        this.name = name;
        this.handler = handler;
        this.argKeys = argKeys;
    }

    @JavascriptInterface
    public String invoke(String data) {
        Object result = handler.invoke(bridge, name, data);
        // Null stays null rather than becoming "null", so the page can tell no result from the
        // text null.
        return result == null ? null : String.valueOf(result);
    }

    /** The page-side method: takes the arguments named by argKeys and calls invoke with them as JSON. */
    public String buildScript(String invokePrefix) {
        return name + ": function(" + argList(argKeys, false) + ") { return window." + invokePrefix + name
                + ".invoke(" + argsJson(argKeys) + "); }";
    }

    /**
     * Example: keys {"a", "", "b"} give "a, b", or "a, b, callback" with withCallback; with no
     * keys, withCallback gives just "callback".
     */
    static String argList(String[] keys, boolean withCallback) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            if (!TextUtils.isEmpty(k)) {
                b.append(b.length() > 0 ? ", " : "").append(k);
            }
        }
        if (withCallback) {
            b.append(b.length() > 0 ? ", " : "").append("callback");
        }
        return b.toString();
    }

    /**
     * Example: keys {"a", "b"} give JSON.stringify({"a": a, "b": b}), so each argument becomes a
     * JSON field named after it.
     */
    static String argsJson(String[] keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            if (!TextUtils.isEmpty(k)) {
                b.append(b.length() > 0 ? ", " : "").append('"').append(k).append("\": ").append(k);
            }
        }
        return "JSON.stringify({" + b + "})";
    }
}
