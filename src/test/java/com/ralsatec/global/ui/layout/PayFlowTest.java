/*
 * Opens HgActivity with type 2, carrying an OrderInfo in the "data" extra, or with type 12, and
 * follows each pay channel to the Intent that the pay listener appends to results. setUp starts a
 * server, points the HTTP layer at it, installs a new account as the login result, and clears the
 * test purchases of the three store clients. Tests then choose channels with offer, set a store's
 * test purchase or meta-data, and read orders and requests from the server. Pages are read with
 * PageStackManager.peekPage and dialogs with DialogLauncher.peekLive, both polled with
 * TestServer.waitFor, and tearDown destroys the activity before the server stops.
 */
package com.ralsatec.global.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.gaa.sdk.iap.PurchaseClient;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.business.PayFeatureConfig;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.pay.callback.page.PageStackManager;
import com.ralsatec.global.testing.TestServer;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.dialog.PayFailedHelpDialog;
import com.ralsatec.global.ui.dialog.XsollaWebDialog;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.view.dialog.PayChannelPickerDialog;
import com.ralsatec.global.web.AsyncInvokeBridge;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.appbazar.sdk.api.SdkApiClientDispatcher;

/**
 * The pay pages as the game opens them (HgActivity type 2 and 12), against the stand-in server and
 * stores, up to what the game's pay listener receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private Application app;
    private ApiServer server;
    private PayEndpoints pay;
    private UserInfo2 user;
    private ActivityController<HgActivity> controller;
    private HgActivity activity;
    /**
     * Reports are appended while polling lambdas read the list, and a CopyOnWriteArrayList lets
     * those reads and appends come from different threads without a
     * ConcurrentModificationException.
     */
    private final List<Intent> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
        TestServer.initHttp(app, server);
        pay = PayEndpoints.of(server);
        ApiServer.Account account = server.createAccount(1);
        user = new UserInfo2();
        user.suid = account.suid;
        user.accessToken = account.token;
        user.userType = account.userType;
        // The installed object is user itself, so tests that change its token or userType before
        // openPay change what the pay pages send.
        Global.getInstance().setLoginResult(user);
        Global.getInstance().setPayListener(results::add);
        // Test purchases are set through static calls on the store clients, so each test clears
        // them and a purchase set in one test cannot answer another.
        BillingClient.resetTestPurchases();
        PurchaseClient.resetTestPurchases();
        SdkApiClientDispatcher.resetTestPurchases();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private void open(int type, Intent extras) {
        // The controller is kept so that tearDown and the return-from-outside-app test can drive
        // the activity's lifecycle.
        controller = Robolectric.buildActivity(HgActivity.class, new Intent(app, HgActivity.class).putExtra("type", type).putExtras(extras)).setup();
        activity = controller.get();
    }

    private void openPay(String goodsId) {
        // Only the goods id varies between tests, and it sets the amount: gem60 pays 0.99 and
        // gem300 pays 4.99 in these tests.
        OrderInfo order = new OrderInfo().setGoodsId(goodsId).setCpOrder("cp-1").setRoleId("r1").setServerId("s1");
        Bundle extras = new Bundle();
        extras.putParcelable("data", order);
        open(2, new Intent().putExtras(extras));
    }

    private <T> T waitForPage(Class<T> klass) {
        assertTrue("no " + klass.getSimpleName(),
                TestServer.waitFor(() -> klass.isInstance(PageStackManager.peekPage(activity))));
        return klass.cast(PageStackManager.peekPage(activity));
    }

    private Intent waitForResult() {
        assertTrue("no pay result", TestServer.waitFor(() -> !results.isEmpty()));
        return results.get(0);
    }

    /**
     * Replaces the channel list the server offers; each array starts with the channel type and
     * name, and the more-pay test shows its third entry is sent back as payId.
     */
    private void offer(String[]... channels) {
        pay.channels.clear();
        for (String[] c : channels) {
            pay.channels.add(c);
        }
    }

    private JSONObject onlyOrder() {
        // Requiring exactly one order makes any test that uses this fail if an order is placed
        // twice.
        assertEquals(1, server.orders.size());
        return server.orders.values().iterator().next();
    }

    /** A success: state 0 with the order number, amount and currency; the pay screen is gone. */
    private void assertPaid(double amount) {
        Intent result = waitForResult();
        JSONObject order = onlyOrder();
        assertEquals(0, result.getIntExtra("state", -9));
        assertEquals(order.optString("hgOrderNum"), result.getStringExtra("orderNum"));
        // Amounts are doubles, so they are compared within 0.001.
        assertEquals(amount, result.getDoubleExtra("amount", 0), 0.001);
        assertEquals("USD", result.getStringExtra("currency"));
        assertEquals(1, results.size());
        assertTrue(activity.isFinishing());
    }

    /**
     * Used for the non-paid outcomes; msg may be null, as on a cancel or a finished store page.
     */
    private void assertResult(int state, String msg) {
        Intent result = waitForResult();
        assertEquals(state, result.getIntExtra("state", -9));
        assertEquals(msg, result.getStringExtra("msg"));
        assertEquals(1, results.size());
        assertTrue(activity.isFinishing());
    }

    private void putMetaData(String key, String value) {
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The meta-data bundle can be null, so one is created before the key is added.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    @Test
    public void severalChannelsShowTheListAndGooglePurchaseReachesTheGame() {
        BillingClient.setTestPurchase("com.example.gem60");
        openPay("com.example.gem60");

        PayListLayout list = waitForPage(PayListLayout.class);
        // Google, ONE store, MTS, the MyCard group and More
        assertEquals(5, list.gridView.getAdapter().getCount());
        // The first channel starts selected, and the commit button shows its name with the price,
        // "$ 0.99" for gem60.
        assertEquals("Google Play", list.selectedChannel.channelName);
        assertEquals("Google Play  $ 0.99", list.commitButton.getText().toString());
        list.commitButton.performClick();

        assertPaid(0.99);
        // The server flags the order as paid once the purchase is notified.
        assertTrue(onlyOrder().optBoolean("paid"));
    }

    @Test
    public void legacyListEndpointShowsTheSameList() {
        // legacyPayList lives on a shared instance, so the finally block resets it even if an
        // assertion fails, keeping other tests on the default endpoint.
        PayFeatureConfig.getInstance().legacyPayList = true;
        try {
            openPay("com.example.gem60");
            PayListLayout list = waitForPage(PayListLayout.class);
            assertEquals(5, list.gridView.getAdapter().getCount());
            assertEquals(1, server.requestsTo("v1/paytype/payTypeList.lg").size());
        } finally {
            PayFeatureConfig.getInstance().legacyPayList = false;
        }
    }

    @Test
    public void storeCancelAsksAndContinuingPaysAgain() throws Exception {
        offer(new String[]{"2", "Google Play", "", ""});
        openPay("com.example.gem60");

        // no purchase set: the store answers cancelled and the prompt asks whether to go on
        assertTrue(TestServer.waitFor(() -> DialogLauncher.peekLive(activity) instanceof PayCancelTipDialog));
        // The cancel alone reports nothing while the prompt is showing.
        assertEquals(0, results.size());
        // Setting the purchase only now means the retry started by the sure button is the one that
        // succeeds.
        BillingClient.setTestPurchase("com.example.gem60");
        // the Google module takes one purchase update a second, as a user's tap would come later
        Thread.sleep(1100);
        ((PayCancelTipDialog) DialogLauncher.peekLive(activity)).sureButton.performClick();

        assertPaid(0.99);
    }

    @Test
    public void groupedEntryOrdersTheChildPickedInThePicker() {
        openPay("com.example.gem60");
        PayListLayout list = waitForPage(PayListLayout.class);

        // the MyCard group: its children are offered in the picker
        list.gridView.performItemClick(null, 3, 3);
        PayChannelPickerDialog picker = (PayChannelPickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.listView.getAdapter().getCount());
        picker.listView.performItemClick(null, 1, 1);
        assertEquals("MyCard Card", list.selectedChannel.channelName);
        list.commitButton.performClick();

        waitForPage(PayWebLayout.class);
        assertEquals("10", onlyOrder().optString("type"));
    }

    @Test
    public void groupedEntryPickerClosedWithoutAPickOrdersNothing() {
        offer(new String[]{"9", "MyCard Point", "", ""}, new String[]{"10", "MyCard Card", "", ""},
                new String[]{"2", "Google Play", "", ""});
        openPay("com.example.gem60");
        PayListLayout list = waitForPage(PayListLayout.class);

        // the group comes first, so its picker opens at once; each pay tap without a pick asks again
        for (int tap = 0; tap < 2; tap++) {
            // Cancelling closes the picker without a pick; the next pay tap must reopen it rather
            // than place an order.
            ShadowDialog.getLatestDialog().cancel();
            list.commitButton.performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof PayChannelPickerDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // The 300 ms pause lets any stray order request arrive before the test asserts that none
        // was placed.
        TestServer.waitFor(() -> false, 300);
        assertEquals(0, server.orders.size());
    }

    @Test
    public void googleFailureShowsTheHelpTipAndItsConfirmReportsFailure() {
        // notifyOrder is refused with 3009, so the purchase completes but the server rejects it;
        // the help dialog shows before any report, and its confirm reports state -2.
        server.handle("v1/pay/gp/notifyOrder.lg", request -> ApiServer.Reply.fail(3009, "refused"));
        BillingClient.setTestPurchase("com.example.gem60");
        offer(new String[]{"2", "Google Play", "", ""});
        openPay("com.example.gem60");

        assertTrue(TestServer.waitFor(() -> DialogLauncher.peekLive(activity) instanceof PayFailedHelpDialog));
        assertEquals(0, results.size());
        ((PayFailedHelpDialog) DialogLauncher.peekLive(activity)).confirmButton.performClick();

        assertEquals(-2, waitForResult().getIntExtra("state", -9));
        assertEquals(1, results.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneChannelOrdersAtOnceWithOneStore() throws Exception {
        // The private half of a fresh RSA pair is handed to PurchaseClient's test purchase and the
        // public half is put into ONE_STORE_PUBLIC_KEY as Base64, so the two match.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair store = generator.generateKeyPair();
        putMetaData("ONE_STORE_PUBLIC_KEY", Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP));
        PurchaseClient.setTestPurchase(store.getPrivate());
        // With a single channel offered, the order is placed at once and no list page is involved.
        offer(new String[]{"13", "ONE store", "", ""});

        openPay("com.example.gem300");

        assertPaid(4.99);
        assertEquals("onestore", onlyOrder().optString("channel"));
    }

    @Test
    public void mtsPays() {
        // The cp id meta-data and a test purchase for gem300 let this channel complete.
        putMetaData(ThirdController.MTS_CP_ID, "cp-42");
        SdkApiClientDispatcher.setTestPurchase("com.example.gem300");
        offer(new String[]{"33", "MTS", "", ""});

        openPay("com.example.gem300");

        assertPaid(4.99);
        assertEquals("mts", onlyOrder().optString("channel"));
    }

    @Test
    public void backShowsTheCancelPromptAndLeavingReportsCancel() {
        openPay("com.example.gem60");
        waitForPage(PayListLayout.class);

        // Back on the list page shows the cancel prompt without reporting; choosing cancel there
        // reports state -1 with no msg.
        activity.onBackPressed();

        BaseDialog prompt = DialogLauncher.peekLive(activity);
        assertTrue(prompt instanceof PayCancelTipDialog);
        assertTrue(prompt.isShowing());
        assertEquals(0, results.size());
        ((PayCancelTipDialog) prompt).cancelButton.performClick();

        assertResult(-1, null);
    }

    @Test
    public void orderRefusedByServerReportsFailure() {
        // An unknown token makes the server refuse the order; its message shows both as a toast
        // and as the result's msg, and no order is stored.
        user.accessToken = "not-a-token";
        offer(new String[]{"2", "Google Play", "", ""});

        openPay("com.example.gem60");

        assertResult(-2, "invalid token");
        assertEquals("invalid token", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.orders.size());
    }

    private WebView openMyCardPage() {
        // With only type "9" offered, the order is placed at once and its orderUrl is loaded in
        // PayWebLayout's WebView.
        offer(new String[]{"9", "MyCard Point", "", ""});
        openPay("com.example.gem60");
        PayWebLayout page = waitForPage(PayWebLayout.class);
        JSONObject order = onlyOrder();
        assertEquals("9", order.optString("type"));
        assertEquals(order.optString("orderUrl"), shadowOf(page.webView).getLastLoadedUrl());
        return page.webView;
    }

    @Test
    public void myCardSuccessRedirectReportsThePayment() {
        WebView webView = openMyCardPage();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The client intercepts the success URL under the server's base (it returns true), which
        // ends the page with the paid result.
        assertTrue(client.shouldOverrideUrlLoading(webView, server.getBaseUrl() + "pay/mycard/success?code=1"));

        assertPaid(0.99);
    }

    @Test
    public void guestsFirstMyCardPaymentIsReportedOnce() {
        // A tourist user takes the same path; assertPaid's single-result check proves the payment
        // is reported only once.
        user.userType = ThirdChannel.TOURIST.getValueInt();
        WebView webView = openMyCardPage();

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.getBaseUrl() + "pay/mycard/success?code=1");

        assertPaid(0.99);
    }

    @Test
    public void myCardFailureRedirectReportsItsError() {
        WebView webView = openMyCardPage();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The error query parameter arrives decoded as the msg: "card%20declined" becomes "card
        // declined".
        assertTrue(client.shouldOverrideUrlLoading(webView, server.getBaseUrl() + "pay/mycard/failed?error=card%20declined"));

        assertResult(-2, "card declined");
    }

    @Test
    public void webPayInAnOutsideAppIsCheckedOnReturn() throws Exception {
        // Type -99 with "app" places the order through pay/more with payId wp1 and opens its
        // orderUrl as an outside activity.
        offer(new String[]{"-99", "Wallet", "wp1", "app"});
        openPay("com.example.gem60");
        waitForPage(PayMoreLayout.class);
        JSONObject order = onlyOrder();
        assertEquals("wp1", server.requestsTo("v1/pay/more/placeOrder").get(0).param("payId"));
        assertEquals(order.optString("orderUrl"), shadowOf(activity).getNextStartedActivity().getDataString());

        // Marking the order paid and then pausing and resuming stands for the return from the
        // outside app; the resume makes one orderStatusCheck, which finds the order paid.
        pay.markPaid(order.optString("hgOrderNum"));
        controller.pause().resume();

        assertPaid(0.99);
        assertEquals(1, server.requestsTo("v1/pay/more/orderStatusCheck").size());
    }

    @Test
    public void webChannelListOrdersThroughTheBridge() throws Exception {
        BillingClient.setTestPurchase("com.example.gem60");
        // webList makes the channel list a web page, loaded with the goods id as propId.
        pay.webList = true;
        openPay("com.example.gem60");
        PayListWebLayout page = waitForPage(PayListWebLayout.class);
        assertEquals(server.getBaseUrl() + "pay/list.html?propId=com.example.gem60",
                shadowOf(page.webView).getLastLoadedUrl());

        // The bridge method registered under invokePrefix plus "invokeSdkMethod" takes a
        // pay_detail call with the first channel's JSON and places the order through the gp
        // channel.
        AsyncInvokeBridge method = (AsyncInvokeBridge) shadowOf(page.webView)
                .getJavascriptInterface(page.bridge.invokePrefix + "invokeSdkMethod");
        JSONObject google = page.payList.paytypeChannels.get(0).buildJson();
        method.invoke(new JSONObject().put("method_name", "pay_detail")
                .put("params", new JSONObject().put("payItem", google)).toString(), "1");

        assertPaid(0.99);
        assertEquals("gp", onlyOrder().optString("channel"));
    }

    @Test
    public void xsollaStoreOpensItsUrlAndReportsThePageResult() {
        // Type 12 opens XsollaWebDialog, whose URL is built from the server's base, the user's
        // suid and the cpUid extra.
        open(12, new Intent().putExtra("cpUid", "cp-7").putExtra("isOut", false));

        assertTrue(TestServer.waitFor(() -> DialogLauncher.peekLive(activity) instanceof XsollaWebDialog));
        XsollaWebDialog store = (XsollaWebDialog) DialogLauncher.peekLive(activity);
        String url = server.getBaseUrl() + "xsolla/store?suid=" + user.suid + "&cpUid=cp-7";
        assertEquals(url, store.webUrl);
        assertEquals(url, shadowOf(store.webView).getLastLoadedUrl());

        // A result URL with status=done reports state 0 with no msg.
        store.handleResultUrl("hgsdk://ultraResult?status=done");

        assertResult(0, null);
    }

    @Test
    public void closingTheXsollaStoreWithoutPayingReportsClosedOnce() {
        // With help to show, the leave prompt waits for the player.
        PayCancelTipDialog.helpType = "1";
        PayCancelTipDialog.helpInfo = "help@example.com";
        open(12, new Intent().putExtra("cpUid", "cp-7"));
        assertTrue(TestServer.waitFor(() -> DialogLauncher.peekLive(activity) instanceof XsollaWebDialog));
        XsollaWebDialog store = (XsollaWebDialog) DialogLauncher.peekLive(activity);

        // Closing brings up the prompt, and its cancel reports state -1; the 100 ms pause then
        // leaves time for a second report, which must not come.
        store.closeButton.performClick();
        assertTrue(TestServer.waitFor(() -> DialogLauncher.peekLive(activity) instanceof PayCancelTipDialog));
        ((PayCancelTipDialog) DialogLauncher.peekLive(activity)).cancelButton.performClick();

        assertEquals(-1, waitForResult().getIntExtra("state", -9));
        TestServer.waitFor(() -> false, 100);
        assertEquals(1, results.size());
        assertTrue(activity.isFinishing());
        // No order was placed, so no status check is made on the way out.
        assertTrue(server.requestsTo("v1/pay/more/orderStatusCheck").isEmpty());
    }
}
