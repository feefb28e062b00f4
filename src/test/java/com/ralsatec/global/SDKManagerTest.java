/*
 * Exercises SDKManager's static entry points against a stub ApiServer. init fills the Global
 * singleton and enables the SDK, while the password and logout calls act on a user the test places
 * in Global. Every listener result is an Intent appended to results, and awaitResult waits for the
 * oldest one and takes it, so tests read its state and msg extras. Global and SdkState are
 * process-wide, so setUp clears the login result, the login config and the enabled flag before
 * each test to keep one test's state from leaking into the next.
 */
package com.ralsatec.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.SdkState;
import com.ralsatec.global.testing.TestServer;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.stub.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    private ApiServer server;
    private Activity activity;
    private final List<Intent> results = new ArrayList<>();
    /**
     * Each result Intent is queued in the order the SDK delivers it.
     */
    private final OnResultListener recorder = results::add;

    @Before
    public void setUp() {
        server = TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Global.getInstance().setLoginResult(null);
        Global.getInstance().setLoginConfig(null);
        SdkState.setEnabled(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent awaitResult() {
        assertTrue("no result", TestServer.waitFor(() -> !results.isEmpty()));
        // Removing index 0 keeps the queue first-in, first-out, so a second result is read only
        // after the first.
        return results.remove(0);
    }

    /** Logs an account of the server in, as a login screen leaves it in Global. */
    private UserInfo2 login(ApiServer.Account account) throws Exception {
        UserInfo2 user = new UserInfo2();
        // The account's user info is parsed by UserInfo2's own JSON parser and then installed as
        // the logged-in user, so no login request is needed.
        user.parseJson(new JSONObject(account.toUserInfo().toString()));
        Global.getInstance().setLoginResult(user);
        return user;
    }

    @Test
    public void initFillsGlobalFromServer() throws Exception {
        // The server's login control turns google_login off, which init is expected to surface as
        // isShowGp false while email login stays shown.
        server.loginControl.put("google_login", 0);

        // init needs only the config, not initHttp; it reports state 0 once its single init
        // request succeeds.
        SDKManager.init(activity, TestServer.config(server), recorder);

        assertEquals(0, awaitResult().getIntExtra("state", -1));
        assertEquals(1, server.requestsTo("v1/sys/init.lg").size());
        assertTrue(SdkState.isEnabled());
        Global global = Global.getInstance();
        assertEquals("1001", global.getGameId());
        assertEquals("demo", SDKManager.getConfig().getProductCode());
        assertFalse(global.isShowGp());
        assertTrue(global.isShowEmailLogin());
        assertEquals("help@example.com", global.getHelpEmail());
        assertEquals("+1 555 0100", global.getHelpTell());
        assertEquals(server.getBaseUrl() + "user/logout.html", global.getLogoutUrl());
        assertEquals(server.getBaseUrl() + "agr/user.html", global.getUserAgrUrl());
    }

    @Test
    public void initFailureReachesListenerAndKeepsSdkDisabled() throws Exception {
        Config config = TestServer.config(server);
        // Stopping the server before init makes the init request fail, so the state is nonzero and
        // neither the enabled flag nor a login config is set.
        server.stop();

        SDKManager.init(activity, config, recorder);

        Intent result = awaitResult();
        assertNotEquals(0, result.getIntExtra("state", 0));
        assertFalse(SdkState.isEnabled());
        assertNull(Global.getInstance().getLoginConfig());
    }

    @Test
    public void setAccountPasswordReachesServer() throws Exception {
        // setAccountPassword sends its request through the HTTP layer, so that layer must point at
        // this server first.
        TestServer.initHttp(activity, server);
        ApiServer.Account account = server.createAccount(1);
        UserInfo2 user = login(account);

        SDKManager.setAccountPassword(activity, "abc12345", recorder);

        assertEquals(0, awaitResult().getIntExtra("state", -1));
        // On success the server stores the password and the in-memory user's pwdStatus goes from 0
        // to 1.
        assertEquals("abc12345", account.password);
        assertEquals(1, user.getPwdStatus());
    }

    @Test
    public void rejectedPasswordGetsServerMessage() throws Exception {
        TestServer.initHttp(activity, server);
        ApiServer.Account account = server.createAccount(1);
        UserInfo2 user = login(account);

        // "short" breaks the server's length rule, so the server's code 1003 and its message pass
        // through unchanged and neither the account nor the user changes.
        SDKManager.setAccountPassword(activity, "short", recorder);

        Intent result = awaitResult();
        assertEquals(1003, result.getIntExtra("state", -1));
        assertEquals("password must be 8 to 16 characters with a letter and a digit", result.getStringExtra("msg"));
        assertNull(account.password);
        assertEquals(0, user.getPwdStatus());
    }

    @Test
    public void setAccountPasswordWithoutLoginAsksToLogIn() {
        TestServer.initHttp(activity, server);

        // With no login result in Global, state -1 comes back and no setPwd request is sent.
        SDKManager.setAccountPassword(activity, "abc12345", recorder);

        assertEquals(-1, awaitResult().getIntExtra("state", 0));
        assertTrue(server.requestsTo("v1/user/setPwd.lg").isEmpty());
    }

    @Test
    public void logoutClearsLogin() throws Exception {
        TestServer.initHttp(activity, server);
        login(server.createAccount(1));
        // The static flag is reset before the call, so the assertion proves logout set it, and
        // reset again afterwards so later tests start clean.
        ConstantUtils.hasInvokeSdkLogout = false;

        SDKManager.logout(activity);

        assertNull(Global.getInstance().getLoginResult());
        assertTrue(ConstantUtils.hasInvokeSdkLogout);
        ConstantUtils.hasInvokeSdkLogout = false;
    }

    @Test
    public void bindScreenWithoutLoginTellsBindListener() {
        // Results from this screen go to the bind listener held in Global; it is cleared at the
        // end because Global outlives the test.
        Global.getInstance().setBindListener(recorder);
        // Type 1 with nobody logged in is expected to finish at once and tell the bind listener
        // state -2 with the LOGIN_FIRST message.
        Intent intent = new Intent(activity, HgActivity.class).putExtra("type", 1);

        ActivityController<HgActivity> controller = Robolectric.buildActivity(HgActivity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
        // The result is awaited only after destroy, since HgActivity reports from onDestroy.
        controller.destroy();

        Intent result = awaitResult();
        assertEquals(-2, result.getIntExtra("state", 0));
        assertEquals(ErrorMessage.LOGIN_FIRST.getMessage(activity), result.getStringExtra("msg"));
        Global.getInstance().setBindListener(null);
    }
}
