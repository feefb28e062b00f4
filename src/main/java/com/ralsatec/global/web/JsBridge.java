/*
 * Holds a WebView's bridge configuration: named handler maps that BridgeWebViewClient consults,
 * and Java methods exposed to page script. setup() must be called after construction. It
 * configures settings, enables remote debugging for debuggable apps, runs the onSetup hook,
 * installs BridgeWebViewClient, and registers the default interceptor plus the "ios" and "android"
 * sync methods. Each addSyncMethod or addAsyncMethod call wraps its handler in an invoke-bridge
 * object and stores a generated script fragment under the method name. It then exposes that object
 * to JavaScript under invokePrefix plus the name. joinSyncScripts and joinScripts concatenate the
 * stored fragments, and most methods return this for chaining.
 */
package com.ralsatec.global.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralsatec.global.utils.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

public class JsBridge {

    /**
     * Untyped on purpose of access; getOwner casts it to whatever type the caller assigns it to.
     */
    public Object owner;
    public WebView webView;
    public Context context;
    public String name;
    /**
     * Keyed by handler name; the name decides the order in which BridgeWebViewClient calls
     * handlers, and adding an existing name replaces that handler.
     */
    public SortedMap<String, UrlOverrideHandler> urlHandlers;
    public SortedMap<String, InterceptHandler> interceptHandlers;
    public SortedMap<String, PageStartHandler> pageStartHandlers;
    public SortedMap<String, PageFinishHandler> pageFinishHandlers;
    public SortedMap<String, ErrorHandler> errorHandlers;
    /**
     * Keyed by the JavaScript-side method name without the prefix.
     */
    public HashMap<String, SyncHandler> syncMethods;
    public HashMap<String, String> syncScripts;
    /**
     * Prepended to each method name when it is exposed, and passed into buildScript; changing it
     * after methods are added leaves earlier ones under the old prefix.
     */
    public String invokePrefix;
    public HashMap<String, AsyncHandler> asyncMethods;
    public HashMap<String, String> scripts;

    public JsBridge(Context context, Object owner, WebView webView) {
        this.webView = webView;
        this.context = context;
        this.owner = owner;

        this.urlHandlers = new TreeMap<>();
        this.interceptHandlers = new TreeMap<>();
        this.pageStartHandlers = new TreeMap<>();
        this.pageFinishHandlers = new TreeMap<>();
        this.errorHandlers = new TreeMap<>();

        this.syncMethods = new HashMap<>();
        this.syncScripts = new HashMap<>();
        this.invokePrefix = "__j000_invoke_func_";

        this.asyncMethods = new HashMap<>();
        this.scripts = new HashMap<>();
    }

    /**
     * Unchecked cast. A mismatched owner type only fails with ClassCastException where the result
     * is assigned.
     */
    public <T> T getOwner() {
        return (T) owner;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Same name replaces the previous error handler.
     */
    public JsBridge addErrorHandler(String n, ErrorHandler h) {
        this.errorHandlers.put(n, h);
        return this;
    }

    public JsBridge addInterceptHandler(String n, InterceptHandler h) {
        this.interceptHandlers.put(n, h);
        return this;
    }

    @SuppressLint("JavascriptInterface")
    public JsBridge addSyncMethod(String n, SyncHandler h, String... argKeys) {

        // A name is registered either as a sync or as an async method, never both.
        removeAsyncMethods(n);

        // The wrapper receives this bridge, the method name and its argument keys.
        SyncInvokeBridge bridge = new SyncInvokeBridge(this, n, h, argKeys);
        this.syncMethods.put(n, h);
        // The fragment is built with the prefix current at registration time.
        syncScripts.put(n, bridge.buildScript(invokePrefix));

        n = invokePrefix + n;
        Logger.d("addInvoke " + n);
        // For example, the method "android" is exposed as invokePrefix + "android".
        webView.addJavascriptInterface(bridge, n);
        return this;
    }

    @SuppressLint("JavascriptInterface")
    public JsBridge addAsyncMethod(String n, AsyncHandler h, String... argKeys) {
        // Switching a name from sync to async drops its sync handler and script, so
        // joinSyncScripts stops emitting it.
        removeSyncMethods(n);
        AsyncInvokeBridge bridge = new AsyncInvokeBridge(this, n, h, argKeys);
        this.asyncMethods.put(n, h);
        scripts.put(n, bridge.buildScript(invokePrefix));

        n = invokePrefix + n;
        Logger.d("addInvokeAsync " + n);
        webView.addJavascriptInterface(bridge, n);
        return this;
    }

    /**
     * Fragments are separated by " ,\n". For example, fragments A and B give "A ,\nB", and an
     * empty map gives "". HashMap order is unspecified, so fragment order can vary.
     */
    public String joinSyncScripts() {
        StringBuilder b = new StringBuilder();
        Collection<String> values = syncScripts.values();
        for (String v : values) {
            if (b.length() > 0) {
                b.append(" ");
                b.append(",\n");
            }
            b.append(v);
        }

        return b.toString();
    }

    public String joinScripts() {
        StringBuilder b = new StringBuilder();
        Collection<String> values = scripts.values();
        for (String v : values) {
            if (b.length() > 0) {
                b.append(" ");
                b.append(",\n");
            }
            b.append(v);
        }

        return b.toString();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Settings are applied before the client and default methods, so they should be in place
     * before loadUrl is called.
     */
    public JsBridge setup() {
        configureSettings();
        enableDebugging();
        onSetup();

        webView.setWebViewClient(new BridgeWebViewClient(this));

        // The built-in interceptor competes with other intercept handlers in key order.
        addInterceptHandler("heroJsBridge", BridgeHandlers.JS_BRIDGE_INTERCEPTOR);

        // Lets page script probe the platform: "ios" answers false and "android" answers true.
        addSyncMethod("ios", (bridge, method, data) -> {
            return false;
        },"");
        addSyncMethod("android", (bridge, method, data) -> {
            return true;
        },"");

        return this;
    }

    public void enableDebugging() {
        // setWebContentsDebuggingEnabled exists only from KitKat. It is static, so it applies to
        // every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebuggableApp()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * A missing context or ApplicationInfo counts as not debuggable.
     */
    private boolean isDebuggableApp() {
        if (null == context) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return null != info && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Subclass hook that runs after settings and debugging are applied, but before the client and
     * default methods are installed.
     */
    public void onSetup() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureSettings() {
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setDomStorageEnabled(true);
        s.setDefaultTextEncodingName("utf-8");
    }

    /**
     * Goes straight to the WebView, so setup() should already have run for the bridge client to
     * see the load.
     */
    public JsBridge loadUrl(String url) {
        webView.loadUrl(url);
        return this;
    }

    /**
     * Only the map entries and scripts are dropped; names that were never added are ignored.
     */
    public JsBridge removeSyncMethods(String... names) {
        for (String n : names) {
            this.syncMethods.remove(n);
            this.syncScripts.remove(n);
        }

        return this;
    }

    public JsBridge removeAsyncMethods(String... names) {
        for (String n : names) {
            this.asyncMethods.remove(n);
            this.scripts.remove(n);
        }

        return this;
    }

    public JsBridge setName(String n) {
        this.name = n;
        return this;
    }

}
