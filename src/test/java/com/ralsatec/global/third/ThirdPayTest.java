/*
 * Robolectric tests of ThirdController.payThird against the ApiServer stub, inside an HgActivity
 * opened with type 2. setUp starts the stub, points the HTTP layer at it, creates an account whose
 * token every order uses, and clears the test purchases of the BillingClient and PurchaseClient
 * fixtures. Each test first places an order through HttpClient, hands that OrderResult to payThird
 * and waits on a PayRecorder for the outcome. The stub's handlers, orders map and request log let
 * a test make the server refuse a call and then inspect what reached it.
 */
package com.ralsatec.global.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.gaa.sdk.iap.PurchaseClient;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.testing.TestServer;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.stub.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Store purchases from ThirdController, in the SDK's host activity: the Google re-check of a
 * purchase the server did not take, and the ONE store signature check. (The purchases of each
 * store through the pay page are in PayFlowTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPayTest {
    private ApiServer server;
    private ActivityController<HgActivity> controller;
    private HgActivity activity;
    /**
     * Access token of the account created in setUp; placeOrder sends it so the server ties each
     * order to that account.
     */
    private String token;

    static class PayRecorder implements OnPayListener {
        PayResult succeeded;
        String failed;
        boolean cancelled;

        boolean done() {
            return succeeded != null || failed != null || cancelled;
        }

        @Override
        public void onPaySucceed(ThirdChannel channel, PayResult result) {
            succeeded = result;
        }

        @Override
        public void onPayFailed(ThirdChannel channel, String message) {
            failed = message;
        }

        @Override
        public void onPayCancel(ThirdChannel channel) {
            cancelled = true;
        }
    }

    @Before
    public void setUp() {
        // the pay type with no logged-in user: an empty host
        controller = Robolectric.buildActivity(HgActivity.class, new Intent().putExtra("type", 2)).setup();
        activity = controller.get();
        server = TestServer.start();
        TestServer.initHttp(activity, server);
        token = server.createAccount(0).token;
        // Both stores' fixtures are cleared so a purchase staged by an earlier test is not still
        // there.
        BillingClient.resetTestPurchases();
        PurchaseClient.resetTestPurchases();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    private void putMetaData(String key, String value) {
        ApplicationInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    /** Places the order the way PayOrderHelper does: the channel's place-order endpoint. */
    private OrderResult placeOrder(ServerRegistry.ApiEndpoint endpoint, String goodsId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", token);
        params.put("goodsId", goodsId);
        params.put("cpOrder", "cp-1");
        params.put("roleId", "r1");
        params.put("serverId", "s1");
        AtomicReference<OrderResult> ref = new AtomicReference<>();
        // The request completes asynchronously; the callback stores the result in an
        // AtomicReference so the polling code sees it.
        HttpClient.request(activity, endpoint.getFullUrl(), params, new HttpCallback<OrderResult>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // If the order is refused, ref is never set, so the waitFor below also fails after
                // its 10 s default.
                throw new AssertionError("place order: " + errorCode + " " + msg);
            }

            @Override
            public void onSuccess(OrderResult result, boolean warning) {
                ref.set(result);
            }

            @Override
            public OrderResult getResponseResultObject() {
                // Supplies a new OrderResult for the response to be read into.
                return new OrderResult();
            }
        });
        assertTrue(TestServer.waitFor(() -> ref.get() != null));
        // Code 0 is what this test takes as an accepted order; any other code stops the test
        // before payThird runs.
        assertEquals(0, ref.get().getCode());
        return ref.get();
    }

    private PayRecorder pay(ThirdChannel channel, OrderResult order) {
        PayRecorder recorder = new PayRecorder();
        ThirdController.payThird(activity, channel, order, recorder);
        // The 10 s default is used because a pay run makes server round trips before it reports.
        assertTrue(TestServer.waitFor(recorder::done));
        return recorder;
    }

    @Test
    public void googlePurchaseLeftUncheckedIsRecheckedAfterThePayScreenCloses() throws Exception {
        OrderResult order = placeOrder(ServerRegistry.ApiEndpoint.PAY_ORDER, "com.example.gem60");
        // Saves the working notify handler so it can be put back, then makes the notify endpoint
        // answer 503 so the server does not take the purchase on the first try.
        ApiServer.Handler notify = server.handlers.get("v1/pay/gp/notifyOrder.lg");
        server.handle("v1/pay/gp/notifyOrder.lg", request -> new ApiServer.Reply(503, "busy"));
        // Stages a purchase of the same goods id the order was placed for.
        BillingClient.setTestPurchase("com.example.gem60");

        // With notify answering 503 the pay run reports "verify receipt fail", and the order stays
        // unpaid on the server.
        assertEquals("verify receipt fail", pay(ThirdChannel.GOOGLE, order).failed);
        assertFalse(server.orders.get(order.getHgOrderNum()).optBoolean("paid"));

        // The working handler is restored before the host closes, so the recheck that follows can
        // be accepted.
        server.handle("v1/pay/gp/notifyOrder.lg", notify);
        // Pausing, stopping and destroying the host is what starts the recheck of the purchase the
        // server did not take.
        controller.pause().stop().destroy();

        // The order shows paid only once the restored notify handler has accepted the rechecked
        // purchase.
        assertTrue(TestServer.waitFor(() -> server.orders.get(order.getHgOrderNum()).optBoolean("paid")));
        // the consume follows the server's answer on the main thread, after the order shows paid
        TestServer.waitFor(() -> false, 1100);
        // consumed: the same goods can be bought again
        OrderResult next = placeOrder(ServerRegistry.ApiEndpoint.PAY_ORDER, "com.example.gem60");
        // A new host is built because the previous controller was destroyed above.
        controller = Robolectric.buildActivity(HgActivity.class, new Intent().putExtra("type", 2)).setup();
        activity = controller.get();
        BillingClient.setTestPurchase("com.example.gem60");
        // The success must carry the second order's number, so the purchase was matched to the
        // order payThird was given.
        assertEquals(next.getHgOrderNum(), pay(ThirdChannel.GOOGLE, next).succeeded.getHgOrderNum());
    }

    private static KeyPair rsaKeyPair() throws Exception {
        // Each call generates a fresh 2048-bit RSA pair, so two calls give unrelated keys.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    @Test
    public void oneStorePurchaseWithBadSignatureFails() throws Exception {
        // One pair's public key goes into the meta-data as unwrapped Base64 while the purchase is
        // signed with another pair's private key, so the signature cannot verify.
        putMetaData("ONE_STORE_PUBLIC_KEY", Base64.encodeToString(rsaKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        OrderResult order = placeOrder(ServerRegistry.ApiEndpoint.PAY_ORDER_ONE_STORE, "com.example.gem300");
        PurchaseClient.setTestPurchase(rsaKeyPair().getPrivate());

        PayRecorder recorder = pay(ThirdChannel.ONE_STORE, order);

        assertEquals("verifyPurchase fail", recorder.failed);
        assertNull(recorder.succeeded);
        // No request reached the ONE store notify endpoint, so the purchase was rejected on the
        // device before any report to the server.
        assertEquals(0, server.requestsTo("v1/pay/onestore/notifyOrder.lg").size());
    }
}
