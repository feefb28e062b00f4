/*
 * Runs HttpClient requests against a local ApiServer under Robolectric and checks which callback
 * gets what. It covers parsed success objects, HTTP status codes, and the negative codes for an
 * unparsable body, a refused connection, an unknown host and a read timeout, plus cancelling and
 * falling back to another server. Delivery is asynchronous, so each test hands a Recorder to the
 * request and then blocks on TestServer.waitFor until the Recorder holds a result or an error
 * code. setUp starts the server and initializes HTTP for a fresh activity before any request is
 * sent, and tearDown stops the server.
 */
package com.ralsatec.global.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.httplibrary.HttpClientConfig;
import com.ralsatec.global.httplibrary.HttpUtils;
import com.ralsatec.global.httplibrary.StreamUtils;
import com.ralsatec.global.testing.TestServer;
import com.ralsatec.stub.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** Records what a request delivers. */
    static class Recorder<T extends BaseResponse> implements HttpCallback<T> {
        /**
         * Returned from getResponseResultObject; each test passes an empty object of the type it
         * later reads back from result, UserInfo2 for logins and BaseResponse otherwise.
         */
        final T target;
        T result;
        /**
         * Boxed so that null means onFailure has not run yet, which done() relies on.
         */
        Integer errorCode;
        String errorMsg;

        Recorder(T target) {
            this.target = target;
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            this.errorCode = errorCode;
            this.errorMsg = msg;
        }

        @Override
        public void onSuccess(T result, boolean warning) {
            this.result = result;
        }

        @Override
        public T getResponseResultObject() {
            return target;
        }

        /**
         * True once either callback has run; the tests pass it to TestServer.waitFor as the
         * condition to wait on.
         */
        boolean done() {
            return result != null || errorCode != null;
        }
    }

    ApiServer server;
    Activity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestServer.initHttp(activity, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads alternating keys and values, so params("deviceId", "dev-1", "gameId", "1001") gives
     * two entries and params() an empty map; keys must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void touristLoginComesBackAsUserInfo2OfTheServersAccount() {
        Recorder<UserInfo2> cb = new Recorder<>(new UserInfo2());
        HttpClient.post(activity, ServerRegistry.ApiEndpoint.TOURIST_LOGIN.getFullUrl(),
                params("deviceId", "dev-1", "gameId", "1001"), cb);
        assertTrue(TestServer.waitFor(cb::done));

        // The server's guest account for the device id sent, so the suid and token must match what
        // it issued.
        ApiServer.Account account = server.guestAccount("dev-1");
        assertNull(cb.errorMsg);
        assertEquals(account.suid, cb.result.getSuid());
        assertEquals(account.token, cb.result.getAccessToken());
        // Shows gameId reached the server and that TOURIST_LOGIN resolves to the path
        // v1/login/qklgn.lg.
        assertEquals("1001", server.requestsTo("v1/login/qklgn.lg").get(0).param("gameId"));
    }

    @Test
    public void serverErrorInsideHttp200ArrivesThroughOnSuccess() {
        Recorder<UserInfo2> cb = new Recorder<>(new UserInfo2());
        // Without params the server still answers HTTP 200 but puts code 1001 in the body, and
        // this goes to onSuccess, not onFailure, so callers must check getCode themselves.
        HttpClient.request(activity, ServerRegistry.ApiEndpoint.TOURIST_LOGIN.getFullUrl(), params(), cb);
        assertTrue(TestServer.waitFor(cb::done));
        assertEquals(1001, cb.result.getCode());
    }

    @Test
    public void httpErrorStatusReachesOnFailureWithItsCode() {
        // A handler registered for this path replies with HTTP 503, which must reach onFailure as
        // that same number.
        server.handle("test/broken", request -> new ApiServer.Reply(503, "{}"));
        Recorder<BaseResponse> cb = new Recorder<>(new BaseResponse());
        HttpClient.post(activity, server.getBaseUrl() + "test/broken", params(), cb);
        assertTrue(TestServer.waitFor(cb::done));
        assertEquals(Integer.valueOf(503), cb.errorCode);

        // a path the server does not know is its 404
        Recorder<BaseResponse> missing = new Recorder<>(new BaseResponse());
        HttpClient.post(activity, server.getBaseUrl() + "v1/none.lg", params(), missing);
        assertTrue(TestServer.waitFor(missing::done));
        assertEquals(Integer.valueOf(404), missing.errorCode);
    }

    @Test
    public void unparsableBodyIsInvalid() {
        server.handle("test/text", request -> new ApiServer.Reply(200, "not json"));
        Recorder<BaseResponse> cb = new Recorder<>(new BaseResponse());
        HttpClient.post(activity, server.getBaseUrl() + "test/text", params(), cb);
        assertTrue(TestServer.waitFor(cb::done));
        // A status of 200 is not enough: a body that is not JSON gives -1003 through onFailure.
        assertEquals(Integer.valueOf(-1003), cb.errorCode);
    }

    @Test
    public void streamIsDecodedInTheCharsetAsked() throws Exception {
        byte[] latin1 = "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
        // The Latin-1 bytes decode back to the accented text only in the charset asked for, and
        // the result ends with a newline added after the line.
        assertEquals("caf\u00e9\n", StreamUtils.readStringWithCharset(new ByteArrayInputStream(latin1), "ISO-8859-1"));
    }

    @Test
    public void unreachableServersGiveHttpUtilsErrorCodes() {
        // The URL is kept before the stop, so the request goes to a port where nothing listens and
        // gives -1006.
        String closed = server.getBaseUrl();
        server.stop();
        Recorder<BaseResponse> refused = new Recorder<>(new BaseResponse());
        HttpClient.post(activity, closed + "v1/sys/init.lg", params(), refused);
        assertTrue(TestServer.waitFor(refused::done));
        assertEquals(Integer.valueOf(-1006), refused.errorCode);

        Recorder<BaseResponse> unknown = new Recorder<>(new BaseResponse());
        // The .invalid domain never resolves, so the lookup fails and gives -1007 instead.
        HttpClient.post(activity, "http://api.nohost.invalid/v1/sys/init.lg", params(), unknown);
        assertTrue(TestServer.waitFor(unknown::done));
        assertEquals(Integer.valueOf(-1007), unknown.errorCode);
    }

    @Test
    public void readTimeoutGivesTimeoutCode() {
        server.handle("test/slow", request -> {
            Thread.sleep(1500);
            return ApiServer.Reply.ok();
        });
        // clientConfig is a static field shared by every request; a 300 ms read timeout is shorter
        // than the handler's 1500 ms sleep, so the read times out and gives -1005.
        HttpUtils.clientConfig = new HttpClientConfig.Builder().connectTimeout(1000).readTimeout(300).build();
        Recorder<BaseResponse> cb = new Recorder<>(new BaseResponse());
        HttpClient.post(activity, server.getBaseUrl() + "test/slow", params(), cb);
        assertTrue(TestServer.waitFor(cb::done));
        assertEquals(Integer.valueOf(-1005), cb.errorCode);
    }

    @Test
    public void cancelledRequestDeliversNothing() {
        Recorder<BaseResponse> cancelled = new Recorder<>(new BaseResponse());
        HttpClient.post(activity, ServerRegistry.ApiEndpoint.INIT.getFullUrl(), params(), cancelled);
        HttpClient.cancelRequests(activity, true);
        // a request sent after the cancel is delivered, and it comes after the first
        Recorder<BaseResponse> later = new Recorder<>(new BaseResponse());
        HttpClient.post(activity, ServerRegistry.ApiEndpoint.INIT.getFullUrl(), params(), later);
        // Waiting until the server has seen two requests shows the cancelled one was still sent;
        // only its delivery is dropped.
        assertTrue(TestServer.waitFor(() -> later.done() && server.requestsTo("v1/sys/init.lg").size() == 2));
        // Gives the cancelled callback up to 500 ms to arrive; the result is ignored because the
        // next line is the check.
        TestServer.waitFor(cancelled::done, 500);
        assertFalse(cancelled.done());
        // INIT answers with code 0 in the body.
        assertEquals(0, later.result.getCode());
    }

    @Test
    public void otherServerIsTriedWhenTheFirstIsDownAndThenKept() {
        // A second server is started only to get a URL whose port is closed once it stops.
        ApiServer down = TestServer.start();
        String downUrl = down.getBaseUrl();
        down.stop();
        // The dead URL comes first, so the request must fail there before trying the live one.
        ServerRegistry.setServerUrls(new String[]{downUrl, server.getBaseUrl()});

        Recorder<UserInfo2> cb = new Recorder<>(new UserInfo2());
        HttpClient.post(activity, ServerRegistry.ApiEndpoint.TOURIST_LOGIN.getFullUrl(), params("deviceId", "d2"), cb);
        assertTrue(TestServer.waitFor(cb::done));
        assertEquals(server.guestAccount("d2").suid, cb.result.getSuid());
        // After the fallback the registry keeps the working server as current, so later requests
        // go there first.
        assertEquals(server.getBaseUrl(), ServerRegistry.getCurrentServerUrl());
    }
}
