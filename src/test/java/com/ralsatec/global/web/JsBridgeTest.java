package com.ralsatec.global.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /** What the page gets when it loads the bridge script, or null when the request is not answered. */
    static String bridgeScript(WebView webView, String url) throws Exception {
        WebResourceResponse r = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
        if (r == null) {
            return null;
        }
        assertEquals("application/javascript", r.getMimeType());
        InputStream in = r.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void scriptRequestIsAnsweredWithRegisteredScriptsAndName() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        JsBridge bridge = new JsBridge(activity, activity, webView).setup().setName("{\"k\":\"v\"}")
                .addSyncMethod("version", (b, m, d) -> "1.0", "")
                .addAsyncMethod("invokeSdkNet", (b, m, d) -> "", "url", "params");

        assertNull(bridgeScript(webView, "https://pay.example.com/index.html"));
        String script = bridgeScript(webView, "https://pay.example.com/js/heroJsBridge.js");
        assertTrue(script, script.startsWith("window.heroJsBridge = {"));
        assertTrue(script, script.contains("name: \"{\\\"k\\\":\\\"v\\\"}\""));
        assertTrue(script, script.contains("android: function() { return window.__j000_invoke_func_android.invoke(JSON.stringify({})); }"));
        assertTrue(script, script.contains("ios: function()"));
        assertTrue(script, script.contains("version: function()"));
        assertTrue(script, script.contains("invokeSdkNet: function(url, params, callback) {"));
        assertTrue(script, script.contains("window.__j000_invoke_func_invokeSdkNet.invoke(JSON.stringify({\"url\": url, \"params\": params}), id);"));

        // A removed sync method's script is no longer served; the same name as async replaces it.
        bridge.removeSyncMethods("ios");
        bridge.addAsyncMethod("version", (b, m, d) -> "2.0", "");
        script = bridgeScript(webView, "https://pay.example.com/js/heroJsBridge.js");
        assertFalse(script, script.contains("ios: function"));
        assertTrue(script, script.contains("version: function(callback)"));
        assertFalse(script, script.contains("version: function()"));

        // The sync interface answers the page at once.
        SyncInvokeBridge android = (SyncInvokeBridge) shadowOf(webView).getJavascriptInterface("__j000_invoke_func_android");
        assertEquals("true", android.invoke("{}"));
    }
}
