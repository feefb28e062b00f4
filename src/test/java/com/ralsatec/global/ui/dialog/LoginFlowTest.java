/*
 * Covers the ways HgActivity reaches the game's login listener. Each test opens HgActivity with a
 * type extra through LoginScreens, then checks the result with assertLoggedIn or checks which
 * dialog is left on top. Accounts are created on the ApiServer, or written into the saved login
 * history, before the screen opens, because the history decides whether a login happens without
 * any dialog. Tests that log in twice call startLogin between the runs to clear the recorded
 * results and rearm the listener. tearDown clears GoogleSignIn's test account and
 * ConstantUtils.hasInvokeSdkLogout before stopping the server, so the next test does not inherit
 * them.
 */
package com.ralsatec.global.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.R;
import com.ralsatec.global.bean.LoginHistoryItem;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.manager.AccountLoginManager;
import com.ralsatec.global.testing.TestServer;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.utils.AccountSwitchHelper;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.LoginHistoryUtils;
import com.ralsatec.stub.server.ApiServer;
import com.ralsatec.stub.server.LoginEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/**
 * The login paths from HgActivity to the game's login listener, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Eight characters mixing letters and digits; the account test shows that "short" is refused
     * before any request is sent, so this value must pass that client-side check.
     */
    private static final String PASSWORD = "abc12345";

    private LoginScreens screens;
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        screens = new LoginScreens();
        server = screens.server;
        app = screens.app;
    }

    @After
    public void tearDown() {
        GoogleSignIn.setTestAccount(null);
        ConstantUtils.hasInvokeSdkLogout = false;
        server.stop();
    }

    /**
     * The account is typed as tourist but given a password, so it can log in through the history,
     * account and suid paths.
     */
    private ApiServer.Account passwordAccount() {
        ApiServer.Account account = server.createAccount(ThirdChannel.TOURIST.getValueInt());
        account.password = PASSWORD;
        return account;
    }

    /**
     * Stores a LoginHistoryItem that carries the account's current password; the history then
     * drives the auto-login on type 0 and the list on type 10.
     */
    private void saveLogin(ApiServer.Account account, int loginType, String name) {
        LoginHistoryItem item = new LoginHistoryItem();
        item.suid = account.suid;
        item.loginType = loginType;
        item.account = name;
        item.password = account.password;
        LoginHistoryUtils.saveLoginUser(app, item);
    }

    @Test
    public void guestLoginFromType0ReachesListenerWithServerUser() {
        screens.open(0);
        assertTrue(screens.top() instanceof LoginDialog);
        screens.click(R.id.layout_tourist);

        Intent result = screens.awaitResult();
        // guestAccount("device-1") finds the account keyed by the ANDROID_ID that LoginScreens
        // set, which the guest login created on the server.
        ApiServer.Account guest = server.guestAccount("device-1");
        screens.assertLoggedIn(guest, result);
        assertEquals("Welcome, " + guest.suid, ShadowToast.getTextOfLatestToast());
        // The welcome toast and the last saved user show that the guest login was also written
        // into the history.
        assertEquals(guest.suid, LoginHistoryUtils.getLastLoginUser(app).suid);
    }

    @Test
    public void guestLoginRefusedShowsServerMessage() {
        // An empty ANDROID_ID leaves the guest request without a device id; the server's "deviceId
        // missing" message ends up in MoreTouristDialog instead of in a result.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        screens.open(0);
        screens.click(R.id.layout_tourist);

        screens.await(MoreTouristDialog.class);
        assertEquals("deviceId missing", ((android.widget.TextView) screens.top().findTaggedView(R.id.txt_content)).getText().toString());
        assertTrue(screens.results.isEmpty());
    }

    @Test
    public void autoLoginWithSavedUserAndLoginScreenWhenRefused() {
        ApiServer.Account account = passwordAccount();
        saveLogin(account, AccountLoginManager.LOGIN_TYPE_SUID, account.suid);

        screens.open(0);
        // With a saved user, type 0 shows no dialog at all and logs in straight from the history.
        assertNull(screens.top());
        screens.assertLoggedIn(account, screens.awaitResult());

        // Changing the password on the server makes the saved one stale, so the second auto-login
        // is refused; the login dialog appears instead and nothing is reported.
        account.password = "other123";
        screens.startLogin();
        screens.open(0);
        screens.await(LoginDialog.class);
        assertTrue(screens.results.isEmpty());
    }

    @Test
    public void historyPickLogsInAndDeleteForgets() {
        ApiServer.Account first = passwordAccount();
        ApiServer.Account second = passwordAccount();
        saveLogin(first, AccountLoginManager.LOGIN_TYPE_SUID, first.suid);
        saveLogin(second, AccountLoginManager.LOGIN_TYPE_SUID, second.suid);

        // Type 10 opens LoginHistoryDialog, which lists both saved logins.
        screens.open(10);
        LoginHistoryDialog dialog = (LoginHistoryDialog) screens.top();
        ListView list = dialog.findTaggedView(R.id.lv_login_history);
        assertEquals(2, list.getAdapter().getCount());
        // The delete control in row 0's view removes one entry from both the stored history and
        // the list adapter.
        dialog.adapter.getView(0, null, list).findViewById(R.id.layout_del_account).performClick();
        assertEquals(1, LoginHistoryUtils.getHistoryList(app).size());
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        // Row 0 now logs in as first, which shows that the deleted row 0 was second's entry.
        screens.assertLoggedIn(first, screens.awaitResult());
    }

    @Test
    public void accountAndSuidLoginWithWrongPasswordShown() {
        ApiServer.Account account = passwordAccount();
        // Binding "player1" under EXT_ACCOUNT lets the type 9 dialog log in by that name.
        account.binds.put(LoginEndpoints.EXT_ACCOUNT, "player1");

        screens.open(9);
        screens.type(R.id.et_account, "player1");
        screens.type(R.id.et_psd, "short");
        screens.click(R.id.btn_confirm);
        // "short" fails the client's password rule, so no extLgn.lg request is sent.
        assertEquals(0, server.requestsTo("v1/login/extLgn.lg").size());

        screens.type(R.id.et_psd, "wrong1234");
        screens.click(R.id.btn_confirm);
        assertTrue(TestServer.waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(screens.results.isEmpty());
        // After a refused password the host stays open, so the player can retry in the same
        // dialog.
        assertFalse(screens.hg.get().isFinishing());

        screens.type(R.id.et_psd, PASSWORD);
        screens.click(R.id.btn_confirm);
        screens.assertLoggedIn(account, screens.awaitResult());

        ApiServer.Account suidAccount = passwordAccount();
        // startLogin clears the first result, so awaitResult returns the type 7 login, which logs
        // in by suid.
        screens.startLogin();
        screens.open(7);
        screens.type(R.id.et_account, suidAccount.suid);
        screens.type(R.id.et_psd, PASSWORD);
        screens.click(R.id.btn_confirm);
        screens.assertLoggedIn(suidAccount, screens.awaitResult());
    }

    private void signInWithGoogle() {
        // Lets queued work run, takes the sign-in Intent that HgActivity started for a result, and
        // answers it with RESULT_OK and GoogleSignIn's result intent, as a finished sign-in would.
        LoginScreens.idle();
        ShadowActivity shadow = shadowOf(screens.hg.get());
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, GoogleSignIn.resultIntent(signIn.intent));
    }

    @Test
    public void googleLoginFromLoginScreenAndWithoutScreen() {
        // The client-id meta-data and the test account give the sign-in flow a configuration to
        // read and an account to return.
        Bundle meta = new Bundle();
        meta.putString("com.google.hr.services.web.client.id", "client-1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("google-token-1", "Tester", "t@example.com"));

        screens.open(0);
        screens.click(R.id.layout_google);
        signInWithGoogle();

        Intent result = screens.awaitResult();
        // The server account is found by its bind under "2" holding the Google token, which
        // matches the userType 2 in the result.
        ApiServer.Account account = server.accountByBind("2", "google-token-1");
        screens.assertLoggedIn(account, result);
        assertEquals(2, result.getIntExtra("userType", -1));

        // type 3: the same account through the channel alone; the login reports itself
        screens.startLogin();
        screens.open(new Intent(app, HgActivity.class).putExtra("type", 3).putExtra("third", ThirdChannel.GOOGLE.getValueInt()));
        signInWithGoogle();
        screens.assertLoggedIn(account, screens.awaitResult());
    }

    @Test
    public void switchAccountOpensLoginScreenAndReports() {
        // The switch starts HgActivity with type 6; Robolectric only records the started Intent,
        // so the test opens it itself.
        AccountSwitchHelper.startSwitchAccount(screens.game, 1, 0, screens.results::add);
        LoginScreens.idle();
        Intent started = shadowOf(screens.game).getNextStartedActivity();
        assertEquals(6, started.getIntExtra("type", -1));

        screens.open(started);
        assertTrue(screens.top() instanceof LoginDialog);
        screens.click(R.id.layout_tourist);
        screens.assertLoggedIn(server.guestAccount("device-1"), screens.awaitResult());
    }

    @Test
    public void agreementsAcceptedBeforeLoginReports() throws Exception {
        // One agreement with require 1 makes the guest login stop at ProtocolNewDialog.
        LoginEndpoints.of(server).agreements.put(new JSONObject().put("type", "user").put("require", 1)
                .put("text", "I accept the $1terms1$").put("agrUrls", new JSONArray().put(server.getBaseUrl() + "agr/user.html")));
        screens.open(0);
        screens.click(R.id.layout_tourist);
        screens.await(ProtocolNewDialog.class);
        // The 100 ms pause gives any early report time to arrive, so the empty results and the
        // null login result show that the login waits for acceptance.
        TestServer.waitFor(() -> false, 100);
        assertTrue(screens.results.isEmpty());
        assertNull(Global.getInstance().getLoginResult());

        ((CheckBox) screens.top().findTaggedView(R.id.cb_protocol_all)).setChecked(true);
        screens.click(R.id.btn_accept);
        ApiServer.Account guest = server.guestAccount("device-1");
        screens.assertLoggedIn(guest, screens.awaitResult());
        // Accepting everything completes the login, and the server records the guest's suid as
        // having accepted.
        assertTrue(TestServer.waitFor(() -> LoginEndpoints.of(server).accepted.contains(guest.suid)));
    }

    @Test
    public void closingLoginScreenReportsClose() {
        screens.open(0);
        // Closing reports state 4 with msg "close" instead of a login.
        screens.click(R.id.img_close);
        Intent result = screens.awaitResult();
        assertEquals(4, result.getIntExtra("state", -1));
        assertEquals("close", result.getStringExtra("msg"));
    }

    @Test
    public void helpPageOpensTheUserAgreement() {
        screens.open(0);
        screens.click(R.id.txt_help);
        screens.await(HelpSupportDialog.class);
        screens.click(R.id.txt_user_agreement);
        screens.await(ProtocolDialog.class);
    }
}
