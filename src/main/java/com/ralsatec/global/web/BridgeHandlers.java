/*
 * Serves the bridge script to the page. When a request's last path segment is the bridge file
 * name, the interceptor builds a JavaScript object holding the bridge name, the callback table,
 * __answer and every registered sync and async method script. It returns that object as the
 * response; any other request gets null and goes on to the WebView.
 */
package com.ralsatec.global.web;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Holds only constants; the interceptor keeps no state between requests.
 */
public class BridgeHandlers {

    /** The page-side object that holds the bridge's methods and its name. */
    public static final String JS_OBJECT = "heroJsBridge";

    /** The script a page loads to get the bridge, e.g. {@code <script src="heroJsBridge.js">}. */
    public static final String JS_FILE = JS_OBJECT + ".js";

    /**
     * Answers the page's request for the bridge script with the registered method scripts (sync
     * and async) and the bridge name.
     */
    public static final InterceptHandler JS_BRIDGE_INTERCEPTOR = new InterceptHandler() {
        @Override
        public WebResourceResponse intercept(JsBridge bridge, WebView view, String url) {
            if (url == null || !JS_FILE.equals(Uri.parse(url).getLastPathSegment())) {
                return null;
            }
            StringBuilder b = new StringBuilder("window." + JS_OBJECT + " = {\n");
            b.append("name: ").append(JSONObject.quote(bridge.name == null ? "" : bridge.name)).append(",\n");
            b.append("__seq: 0,\n__callbacks: {},\n");
            b.append("__answer: function(id, result) { var cb = this.__callbacks[id]; delete this.__callbacks[id];"
                    + " if (cb) { cb(result); } }");
            // Empty groups are skipped so no stray comma follows __answer.
            for (String part : new String[]{bridge.joinSyncScripts(), bridge.joinScripts()}) {
                if (part.length() > 0) {
                    b.append(",\n").append(part);
                }
            }
            b.append("\n};\n");
            return new WebResourceResponse("application/javascript", "utf-8",
                    new ByteArrayInputStream(b.toString().getBytes(StandardCharsets.UTF_8)));
        }
    };
}
