/*
 * Helpers that start an ApiServer stub, build a Config whose server url is the stub's base url,
 * point the SDK's HTTP layer at it, and poll a condition while draining the Robolectric main
 * looper. Tests call start, then either initHttp or SDKManager.init with config, and use waitFor
 * so callbacks posted back to the main thread run before their results are checked.
 */
package com.ralsatec.global.testing;

import android.content.Context;

import com.ralsatec.global.Config;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.httplibrary.HttpUtils;
import com.ralsatec.global.httplibrary.InitParams;
import com.ralsatec.stub.server.ApiServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: the API server stand-in on a free loopback port, a Config pointing at it, and a
 * bounded wait that keeps the main looper running while HTTP work finishes on worker threads.
 */
public class TestServer {

    /** Starts a fresh stand-in server. */
    public static ApiServer start() {
        ApiServer server = new ApiServer();
        server.start();
        return server;
    }

    /** A game's Config whose server url is the stand-in's. */
    public static Config config(ApiServer server) {
        return new Config().setGameId("1001").setProjectId("2001").setProductCode("demo")
                .setProductKey("demo-key").setUrlServer(server.getBaseUrl());
    }

    /**
     * Points the SDK's HTTP layer at the server, without the SDK's own init (so without the common
     * params an earlier test's init left).
     */
    public static void initHttp(Context context, ApiServer server) {
        ServerRegistry.applyConfig(config(server));
        HttpUtils.getInstance().initialize(new InitParams(context));
        HttpUtils.commonParams = null;
    }

    /** Idles the main looper until the condition holds; false after timeoutMs. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling before each check runs any callback already posted to the main looper, so a
            // result delivered on the main thread is visible to the condition.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The deadline is checked only after a failed check, so the condition is tested at
            // least once even when timeoutMs is 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The 10 ms pause gives worker threads time to progress; with the 10000 ms default
                // this is about a thousand polls at most.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure instead of propagating.
                return false;
            }
        }
    }

    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10000);
    }
}
