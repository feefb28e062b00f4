/*
 * Drives JsBridge through real SDK screens and through a bare WebView under Robolectric. The tests
 * fetch the JavaScript interfaces the bridge registered on the WebView and call invoke as the page
 * would. They then idle the main looper so the posted answer runs, and read it back as the
 * WebView's last evaluated JavaScript. setUp starts a local ApiServer and builds a UserInfo2 from
 * a fresh account, which openDeletionPage and the pay list test log in through Global. The checks
 * cover reporting a deleted account, a page load error, pay list calls and the script served for
 * heroJsBridge.js.
 */
package com.ralsatec.global.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsatec.global.CustomWebActivity;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.pay.callback.page.PageStackManager;
import com.ralsatec.global.testing.TestServer;
import com.ralsatec.global.ui.dialog.AlreadyRelatedDialog;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.layout.PayListWebLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.stub.server.ApiServer;
import com.ralsatec.stub.server.PayEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private ApiServer server;
    private UserInfo2 user;

    @Before
    public void setUp() {
        server = TestServer.start();
        ApiServer.Account account = server.createAccount(1);
        user = new UserInfo2();
        user.suid = account.suid;
        user.accessToken = account.token;
        user.userType = account.userType;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The async method's JavaScript interface, as the page calls it. */
    static AsyncInvokeBridge asyncMethod(WebView webView, String name) {
        // Interfaces are registered under "__j000_invoke_func_" plus the method name, the same
        // object the served script calls as window.__j000_invoke_func_<name>; the cast throws
        // ClassCastException if that name was added as a sync method.
        return (AsyncInvokeBridge) shadowOf(webView).getJavascriptInterface("__j000_invoke_func_" + name);
    }

    /**
     * Kept so the deletion test can hand the page's result back to the activity that started it.
     */
    private HgActivity host;

    /** The game inits the SDK and logs in; the account center's delete link opens the deletion page. */
    private CustomWebActivity openDeletionPage(List<Intent> deleteResults) {
        // Cleared so the wait below can only succeed once init has fetched a login config again.
        Global.getInstance().setLoginConfig(null);
        SDKManager.init(RuntimeEnvironment.getApplication(), TestServer.config(server), null);
        assertTrue(TestServer.waitFor(() -> Global.getInstance().getLoginConfig() != null));
        // Set before the activity is built so the account center opens for this logged-in user.
        Global.getInstance().setLoginResult(user);
        Global.getInstance().setOnDeleteAccountListener(deleteResults::add);
        // With type 1 the activity shows the account center, which the next line reads back as an
        // AlreadyRelatedDialog.
        host = Robolectric.buildActivity(HgActivity.class, new Intent().putExtra("type", 1)).setup().get();
        AlreadyRelatedDialog center = (AlreadyRelatedDialog) DialogLauncher.peekLive(host);
        // The delete link becomes visible only later, so the click has to wait for it.
        assertTrue(TestServer.waitFor(() -> center.deleteAccountView.getVisibility() == View.VISIBLE));
        center.deleteAccountView.performClick();
        // The click starts an activity for result; building CustomWebActivity from that same
        // intent opens the page the app itself would launch.
        Intent started = shadowOf(host).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CustomWebActivity.class, started).setup().get();
    }

    @Test
    public void deletionPageReportsDeletedAccountToTheGame() throws Exception {
        List<Intent> deleteResults = new ArrayList<>();
        CustomWebActivity page = openDeletionPage(deleteResults);
        // The deletion page URL carries the user's access token, followed by further parameters
        // after the &.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl(), shadowOf(page.webView).getLastLoadedUrl()
                .startsWith(server.getBaseUrl() + "user/logout.html?accessToken=" + user.accessToken + "&"));

        // The second argument is the callback id, echoed back as the first argument of __answer.
        asyncMethod(page.webView, "invokeSdkMethod").invoke("{\"method_name\":\"account_deleted\"}", "3");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("window.heroJsBridge.__answer(\"3\", \"ok\");", shadowOf(page.webView).getLastEvaluatedJavascript());
        assertTrue(page.isFinishing());
        // Deletion logs the user out and calls the game's listener once, with state 0; the default
        // of -9 would show a missing extra.
        assertNull(Global.getInstance().getLoginResult());
        assertEquals(1, deleteResults.size());
        assertEquals(0, deleteResults.get(0).getIntExtra("state", -9));
        // The page's RESULT_OK closes the account center.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // getNextStartedActivityForResult consumes the intent that peek left in place and delivers
        // RESULT_OK to the host, after which no dialog is live.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertNull(DialogLauncher.peekLive(host));
    }

    @Test
    public void pageLoadErrorReachesThePagesErrorHandler() {
        CustomWebActivity page = openDeletionPage(new ArrayList<>());
        // Simulates a failed host lookup for a different URL than the one loaded.
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
                "https://account.example.com/logout");
        // After the error the last URL the WebView loaded is the empty string, no longer the
        // deletion page.
        assertEquals("", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void payListPageCallsReachPayListWebLayout() throws Exception {
        // Makes the stub server offer the web pay list, so a type 2 HgActivity pushes a
        // PayListWebLayout onto its page stack.
        PayEndpoints.of(server).webList = true;
        TestServer.initHttp(RuntimeEnvironment.getApplication(), server);
        Global.getInstance().setLoginResult(user);
        Bundle extras = new Bundle();
        // The order travels as a parcelable "data" extra, as the game would pass it.
        extras.putParcelable("data", new OrderInfo().setGoodsId("com.example.gem60").setCpOrder("cp-1"));
        ActivityController<HgActivity> controller = Robolectric.buildActivity(HgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HgActivity.class).putExtra("type", 2).putExtras(extras)).setup();
        HgActivity activity = controller.get();
        // The pay list page appears only after the server answers, so the test waits for it to
        // reach the top of the stack.
        assertTrue(TestServer.waitFor(() -> PageStackManager.peekPage(activity) instanceof PayListWebLayout));
        PayListWebLayout layout = (PayListWebLayout) PageStackManager.peekPage(activity);

        // invokeSdkNet answers the pay type list from the cached response.
        asyncMethod(layout.webView, "invokeSdkNet").invoke(new JSONObject()
                .put("url", server.getBaseUrl() + "v1/paytype/payTypeList.lg").put("params", new JSONObject()).toString(), "1");
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(layout.webView).getLastEvaluatedJavascript();
        // JSONObject.quote turns the stored response into a JavaScript string literal, so the page
        // gets the exact JSON text as a string.
        assertEquals("window.heroJsBridge.__answer(\"1\", " + JSONObject.quote(layout.getPaymentListResponse()) + ");", answer);
        // A non-empty paytypeList makes sure the equality above compared a real list.
        assertTrue(answer, new JSONObject(layout.getPaymentListResponse()).getJSONObject("payList").getJSONArray("paytypeList").length() > 0);

        // pay_detail with an item the page was not offered orders nothing.
        asyncMethod(layout.webView, "invokeSdkMethod").invoke(new JSONObject().put("method_name", "pay_detail")
                .put("params", new JSONObject().put("payItem", new JSONObject().put("type", 999))).toString(), "2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.heroJsBridge.__answer(\"2\", \"ok\");", shadowOf(layout.webView).getLastEvaluatedJavascript());
        assertTrue(server.orders.isEmpty());
        // Nothing was ordered on the server, and no last_pay_info was saved in shared preferences.
        assertNull(ConfigUtil.readConfigFromSharedPreferences(activity, "last_pay_info"));

        // current_page_exit asks whether to leave the payment.
        asyncMethod(layout.webView, "invokeSdkMethod").invoke("{\"method_name\":\"current_page_exit\"}", "3");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DialogLauncher.peekLive(activity) instanceof PayCancelTipDialog);
        // Runs the activity to destroy so it does not outlive this test.
        controller.pause().stop().destroy();
    }

    /** What the page gets when it loads the bridge script, or null when the request is not answered. */
    static String bridgeScript(WebView webView, String url) throws Exception {
        // Uses the String overload of shouldInterceptRequest; a null response means the bridge
        // leaves that URL to the WebView.
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
        return response == null ? null : new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void scriptRequestIsAnsweredWithRegisteredScriptsAndName() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        // The name is a JSON string, which the script embeds as an escaped string literal. The
        // trailing arguments are the parameter names: none for version, and url and params for
        // invokeSdkNet, which turn into function(url, params, callback).
        JsBridge bridge = new JsBridge(activity, activity, webView).setup().setName("{\"k\":\"v\"}")
                .addSyncMethod("version", (b, m, d) -> "1.0", "")
                .addAsyncMethod("invokeSdkNet", (b, m, d) -> "", "url", "params");

        // Only a request for heroJsBridge.js is answered; a page URL gives null.
        assertNull(bridgeScript(webView, "https://pay.example.com/index.html"));
        String script = bridgeScript(webView, "https://pay.example.com/js/heroJsBridge.js");
        assertTrue(script, script.startsWith("window.heroJsBridge = {"));
        assertTrue(script, script.contains("name: \"{\\\"k\\\":\\\"v\\\"}\""));
        // android and ios appear even though only version and invokeSdkNet were added here, so the
        // bridge registers them itself.
        assertTrue(script, script.contains("android: function() { return window.__j000_invoke_func_android.invoke(JSON.stringify({})); }"));
        assertTrue(script, script.contains("ios: function()"));
        assertTrue(script, script.contains("invokeSdkNet: function(url, params, callback) {"));
        assertTrue(script, script.contains("window.__j000_invoke_func_invokeSdkNet.invoke(JSON.stringify({\"url\": url, \"params\": params}), id);"));

        // A removed sync method's script is no longer served; the same name as async replaces it.
        bridge.removeSyncMethods("ios");
        // Re-adding version as async replaces its sync form, so the script shows
        // function(callback) and no longer function().
        bridge.addAsyncMethod("version", (b, m, d) -> "2.0", "");
        script = bridgeScript(webView, "https://pay.example.com/js/heroJsBridge.js");
        assertFalse(script, script.contains("ios: function"));
        assertTrue(script, script.contains("version: function(callback)"));
        assertFalse(script, script.contains("version: function()"));

        // The sync interface answers the page at once.
        SyncInvokeBridge android = (SyncInvokeBridge) shadowOf(webView).getJavascriptInterface("__j000_invoke_func_android");
        // The sync interface returns its answer directly to the caller, with no callback id and no
        // __answer call.
        assertEquals("true", android.invoke("{}"));
    }
}
