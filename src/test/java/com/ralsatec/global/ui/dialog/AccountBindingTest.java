/*
 * Robolectric tests of the account screens HgActivity opens for each type extra: the account
 * center and its bind rows, Google bind and unbind, the channel link with no screen, password
 * setting, mail binding, the deletion notice on login, and the guest bind prompt on the pay page.
 * setUp starts the ApiServer stub, gives the app a Google web client id and test account, runs
 * SDKManager.init and waits for the login config, then routes bind, login and mail results into
 * lists. Tests log in by copying a stub account into Global, open the host with a type, drive the
 * top dialog and check both the views and the stub's account state.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.manager.AccountLoginManager;
import com.ralsatec.global.pay.callback.page.PageStackManager;
import com.ralsatec.global.testing.TestServer;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.layout.PayListLayout;
import com.ralsatec.global.utils.ResourceUtils;
import com.ralsatec.stub.server.ApiServer;
import com.ralsatec.stub.server.BindEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/** The account center, binding, passwords, mail binding and the deletion notice, from HgActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingTest {
    /**
     * The Google test account's id token; a successful bind stores it on the server account, and
     * tests compare against it.
     */
    private static final String GOOGLE_TOKEN = "google-id-token-1";
    private ApiServer server;
    private Application app;
    private ActivityController<HgActivity> controller;
    /**
     * Each list collects the result Intents of one flow; tests read the state, third, uid and msg
     * extras from them.
     */
    private final List<Intent> bindResults = new ArrayList<>();
    private final List<Intent> loginResults = new ArrayList<>();
    private final List<Intent> mailResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // The Google module signs in only with a web client id in the app's meta-data.
        Bundle meta = new Bundle();
        meta.putString("com.google.hr.services.web.client.id", "test-client");
        // Replaces the whole meta-data bundle, so no other meta-data stays for these tests.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        GoogleSignIn.setTestAccount(new GoogleSignInAccount(GOOGLE_TOKEN, "Bob", "bob@example.com"));
        Global global = Global.getInstance();
        // Login result and config are cleared before init, so the wait below passes only once init
        // has loaded a config from this test's server.
        global.setLoginResult(null);
        global.setLoginConfig(null);
        SDKManager.init(app, TestServer.config(server), null);
        assertTrue(TestServer.waitFor(() -> global.getLoginConfig() != null));
        // Overwrites the bind result an earlier test may have saved.
        global.saveBindResult(-1, null, 0);
        global.setBindListener(bindResults::add);
        global.setLoginListener(loginResults::add);
        global.setOnBindEmailListener(mailResults::add);
        // No status listener unless a test installs one, as the password test does.
        global.setStatusListener(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UserInfo2 login(ApiServer.Account account) throws Exception {
        UserInfo2 user = new UserInfo2();
        // Turns the stub account into a UserInfo2 through its JSON form, so no login request is
        // made.
        user.parseJson(new JSONObject(account.toUserInfo().toString()));
        Global.getInstance().setLoginResult(user);
        return user;
    }

    private HgActivity open(int type) {
        controller = Robolectric.buildActivity(HgActivity.class, new Intent(app, HgActivity.class).putExtra("type", type)).setup();
        // Idling lets dialogs posted during creation show before the test reads the top one.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private BaseDialog top(Activity activity) {
        return DialogLauncher.peekLive(activity);
    }

    /** Opens the account center (type 1) and waits for its bind query to be shown. */
    private AlreadyRelatedDialog accountCenter(ApiServer.Account account) throws Exception {
        login(account);
        final AlreadyRelatedDialog center = (AlreadyRelatedDialog) top(open(1));
        // One bindstatus request plus a filled uid view mean the center has loaded; the unbind
        // test waits for a second request to detect a refresh.
        assertTrue(TestServer.waitFor(() -> server.requestsTo("v1/user/bindstatus.lg").size() == 1
                && center.uidView.getText().length() > 0));
        return center;
    }

    /** The row view of the item of this type, as the list lays it out. */
    private View row(AlreadyRelatedDialog center, int type) {
        // The list's first child holds one view per item, in the order of relatedItems.
        ViewGroup rows = (ViewGroup) ((ViewGroup) center.findTaggedView(R.id.rv_related_list)).getChildAt(0);
        // Guards the index mapping below: with a different number of rows, indexOf would point at
        // the wrong view.
        assertEquals(center.relatedItems.size(), rows.getChildCount());
        return rows.getChildAt(center.relatedItems.indexOf(center.findItem(type)));
    }

    private String rowText(AlreadyRelatedDialog center, int type, String id) {
        return ((TextView) row(center, type).findViewById(ResourceUtils.getId(app, id))).getText().toString();
    }

    /** Answers the Google sign-in screen the module opened with the test account. */
    private void signInWithGoogle(HgActivity activity) {
        ShadowLooper.idleMainLooper();
        // Takes the sign-in intent the Google module started, removing it from the queue.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Calls onActivityResult directly with the module's own request code, so the host hands
        // the answer on as after a real sign-in screen.
        activity.onActivityResult(started.requestCode, Activity.RESULT_OK, GoogleSignIn.resultIntent(started.intent));
    }

    private Intent closeHost() {
        // The flow must already have finished the host, and once it is torn down exactly one bind
        // result must have reached the listener.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, bindResults.size());
        return bindResults.get(0);
    }

    @Test
    public void accountCenterListsTheBindsTheServerHolds() throws Exception {
        ApiServer.Account account = server.createAccount(ThirdChannel.GOOGLE.getValueInt());
        // Key "2" holds the name the center's Google row must show; the mail makes the mail row
        // show the address and offer a change.
        account.binds.put("2", "alice-google");
        account.mail = "alice@mail.example";

        AlreadyRelatedDialog center = accountCenter(account);

        // The uid line is "UID : " followed by the account's suid.
        assertEquals("UID : " + account.suid, center.uidView.getText().toString());
        assertEquals("alice-google", rowText(center, ThirdChannel.GOOGLE.getValueInt(), "tv_name"));
        assertEquals(app.getString(R.string.hg_str_unbind), rowText(center, ThirdChannel.GOOGLE.getValueInt(), "tv_to_relation"));
        // -100 is the item type the center gives the mail row.
        assertEquals("alice@mail.example", rowText(center, -100, "tv_name"));
        assertEquals(app.getString(R.string.ht_str_change_bound), rowText(center, -100, "tv_to_relation"));
        assertEquals(app.getString(R.string.hg_sdk_go_to_bind), rowText(center, ThirdChannel.PLAY_GAME.getValueInt(), "tv_to_relation"));
        // The suid-login row shows its label as the name, not a bound id.
        assertEquals(app.getString(R.string.hg_str_relation_suid_login), rowText(center, AccountLoginManager.LOGIN_TYPE_SUID, "tv_name"));
        assertEquals(View.VISIBLE, center.deleteAccountView.getVisibility());

        // "Change": the mail is unbound and another bound with their codes; back on top, the center shows it.
        row(center, -100).findViewById(ResourceUtils.getId(app, "tv_to_relation")).performClick();
        // Changing opens an EmailBindDialog above the center.
        EmailBindDialog mail = (EmailBindDialog) top(controller.get());
        // The first pass enters the current address with its code, which unbinds it; the second
        // binds the new address with its own code.
        for (String address : new String[]{"alice@mail.example", "alice2@mail.example"}) {
            mail.mailEdit.setText(address);
            mail.sendCodeText.performClick();
            // The stub records a code under the mail key once the send request arrives.
            assertTrue(TestServer.waitFor(() -> server.getVerifyCode(BindEndpoints.mailKey(address)) != null));
            mail.codeEdit.setText(server.getVerifyCode(BindEndpoints.mailKey(address)));
            mail.confirmButton.performClick();
            // After the first pass the server account has no mail; after the second it holds the
            // new address.
            String boundNow = address.startsWith("alice@") ? null : address;
            assertTrue(TestServer.waitFor(() -> Objects.equals(boundNow, account.mail)));
        }
        // When the mail dialog closes, the center is top again and its mail row has been
        // refreshed.
        assertTrue(TestServer.waitFor(() -> top(controller.get()) == center
                && "alice2@mail.example".equals(rowText(center, -100, "tv_name"))));
    }

    @Test
    public void bindingGoogleInTheCenterReachesTheServerAndTheBindListener() throws Exception {
        // A tourist account starts with no binds, so its Google row offers to bind.
        ApiServer.Account account = server.createAccount(ThirdChannel.TOURIST.getValueInt());
        AlreadyRelatedDialog center = accountCenter(account);

        row(center, ThirdChannel.GOOGLE.getValueInt()).findViewById(ResourceUtils.getId(app, "tv_to_relation")).performClick();
        // Clicking the row's action started the Google sign-in, which this answers.
        signInWithGoogle(controller.get());

        assertTrue(TestServer.waitFor(() -> top(controller.get()) instanceof RelationTipDialog));
        // The server now keeps the Google id token under key "2", and the logged-in user's type
        // has changed to 2.
        assertEquals(GOOGLE_TOKEN, account.binds.get("2"));
        assertEquals(2, Global.getInstance().getLoginResult().getUserType());
        // The tip closes itself after 3 s and the bind flow ends.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent result = closeHost();
        // -9 as the default makes a missing extra fail instead of reading as 0.
        assertEquals(0, result.getIntExtra("state", -9));
        assertEquals(2, result.getIntExtra("third", -9));
    }

    @Test
    public void refusedBindMarksTheRowFailedAndShowsRelationFailedDialog() throws Exception {
        // Another account already holds this Google token, so the server refuses to bind it to the
        // tourist account created next.
        server.createAccount(ThirdChannel.GOOGLE.getValueInt()).binds.put("2", GOOGLE_TOKEN);
        ApiServer.Account account = server.createAccount(ThirdChannel.TOURIST.getValueInt());
        AlreadyRelatedDialog center = accountCenter(account);

        row(center, ThirdChannel.GOOGLE.getValueInt()).findViewById(ResourceUtils.getId(app, "tv_to_relation")).performClick();
        signInWithGoogle(controller.get());

        assertTrue(TestServer.waitFor(() -> top(controller.get()) instanceof RelationFailedDialog));
        // The refused bind leaves the tourist account with no Google entry.
        assertNull(account.binds.get("2"));
        // The row's action text becomes the bind-failed message instead of the go-to-bind label.
        assertEquals(ErrorMessage.BIND_FAILED.getMessage(app), rowText(center, ThirdChannel.GOOGLE.getValueInt(), "tv_to_relation"));
        // Finishing the host by hand lets closeHost run; the result for a refused bind has state
        // -2.
        controller.get().finish();
        assertEquals(-2, closeHost().getIntExtra("state", -9));
    }

    @Test
    public void unbindingGoogleRemovesItAndRefreshesTheRow() throws Exception {
        ApiServer.Account account = server.createAccount(ThirdChannel.GOOGLE.getValueInt());
        account.binds.put("2", GOOGLE_TOKEN);
        // With a Google bind and a password set, the action on the Google row is an unbind.
        account.password = "abc12345";
        AlreadyRelatedDialog center = accountCenter(account);

        row(center, ThirdChannel.GOOGLE.getValueInt()).findViewById(ResourceUtils.getId(app, "tv_to_relation")).performClick();
        signInWithGoogle(controller.get());

        // A second bindstatus request shows the center reloaded, and bind state 0 shows Google now
        // reads as unbound.
        assertTrue(TestServer.waitFor(() -> server.requestsTo("v1/user/bindstatus.lg").size() == 2
                && center.findItem(ThirdChannel.GOOGLE.getValueInt()).getBindState() == 0));
        assertTrue(account.binds.isEmpty());
        assertEquals(app.getString(R.string.hg_str_unbind_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.hg_sdk_go_to_bind), rowText(center, ThirdChannel.GOOGLE.getValueInt(), "tv_to_relation"));
    }

    @Test
    public void type4SignsInAndLinksTheChannelWithoutAScreen() throws Exception {
        ApiServer.Account account = server.createAccount(ThirdChannel.TOURIST.getValueInt());
        login(account);
        // Type 4 with a third extra starts that channel's sign-in at once; no dialog is driven
        // before the answer.
        controller = Robolectric.buildActivity(HgActivity.class, new Intent(app, HgActivity.class)
                .putExtra("type", 4).putExtra("third", ThirdChannel.GOOGLE.getValueInt())).setup();

        signInWithGoogle(controller.get());

        // No screen is shown, so the bind result list is the signal that the flow ended.
        assertTrue(TestServer.waitFor(() -> !bindResults.isEmpty()));
        assertEquals(0, bindResults.get(0).getIntExtra("state", -9));
        assertEquals(2, bindResults.get(0).getIntExtra("third", -9));
        assertEquals(GOOGLE_TOKEN, account.binds.get("2"));
        // The host finishes on its own after reporting.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void type8SetsThePasswordAndRefusesATooShortOne() throws Exception {
        ApiServer.Account account = server.createAccount(ThirdChannel.TOURIST.getValueInt());
        login(account);
        final List<String> status = new ArrayList<>();
        // Records onSuccess as "ok" and onFailed as its message, so the test sees which callback
        // fired.
        Global.getInstance().setStatusListener(new IStatusListener() {
            @Override
            public void onSuccess() {
                status.add("ok");
            }

            @Override
            public void onFailed(String msg) {
                status.add(msg);
            }
        });
        AccountBindDialog dialog = (AccountBindDialog) top(open(8));

        // Five characters fail the length check on the device: the password toast shows and no
        // setPwd request reaches the server.
        dialog.passwordEdit.setText("abc12");
        dialog.confirmButton.performClick();
        assertEquals(ErrorMessage.LOGIN_ENTER_PASSWORD.getString(app), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requestsTo("v1/user/setPwd.lg").isEmpty());

        // Eight characters pass, the server stores the password and the status listener gets
        // onSuccess.
        dialog.passwordEdit.setText("abc12345");
        dialog.confirmButton.performClick();
        assertTrue(TestServer.waitFor(() -> !status.isEmpty()));
        assertEquals("ok", status.get(0));
        assertEquals("abc12345", account.password);
        assertTrue(controller.get().isFinishing());
        // Result state 0 means the password flow closed with success.
        assertEquals(0, closeHost().getIntExtra("state", -1));
    }

    @Test
    public void type13BindsTheMailWithTheCodeSentToIt() throws Exception {
        ApiServer.Account account = server.createAccount(ThirdChannel.GOOGLE.getValueInt());
        login(account);
        // Type 13 opens the mail binding dialog directly.
        EmailBindDialog dialog = (EmailBindDialog) top(open(13));
        String mail = "carol@mail.example";

        dialog.mailEdit.setText(mail);
        dialog.sendCodeText.performClick();
        assertTrue(TestServer.waitFor(() -> server.getVerifyCode(BindEndpoints.mailKey(mail)) != null));
        // A code with an extra leading "x" is wrong, so the wrong-code toast shows and the account
        // keeps no mail.
        dialog.codeEdit.setText("x" + server.getVerifyCode(BindEndpoints.mailKey(mail)));
        dialog.confirmButton.performClick();
        assertTrue(TestServer.waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(account.mail);

        // The right code binds the mail; the mail listener then gets state 0 with the address as
        // msg.
        dialog.codeEdit.setText(server.getVerifyCode(BindEndpoints.mailKey(mail)));
        dialog.confirmButton.performClick();
        assertTrue(TestServer.waitFor(() -> !mailResults.isEmpty()));
        assertEquals(0, mailResults.get(0).getIntExtra("state", -9));
        assertEquals(mail, mailResults.get(0).getStringExtra("msg"));
        assertEquals(mail, account.mail);
        // The logged-in user's mail bind status becomes 1 without a new login.
        assertEquals(1, Global.getInstance().getLoginResult().getMailBindStatus());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void deletionNoticeContinueCancelsTheDeletionAndReportsTheLogin() throws Exception {
        ApiServer.Account account = server.createAccount(ThirdChannel.GOOGLE.getValueInt());
        account.password = "abc12345";
        // A nonzero logoutCreateTime marks the account as pending deletion, so logging in shows
        // the deletion notice.
        account.logoutCreateTime = System.currentTimeMillis();
        // Type 7 opens the login dialog with account and password fields.
        BaseDialog login = top(open(7));
        ((EditText) login.findTaggedView(R.id.et_account)).setText(account.suid);
        ((EditText) login.findTaggedView(R.id.et_psd)).setText("abc12345");
        login.findTaggedView(R.id.btn_confirm).performClick();

        assertTrue(TestServer.waitFor(() -> top(controller.get()) instanceof AccountCancellatingTipDialog));
        AccountCancellatingTipDialog notice = (AccountCancellatingTipDialog) top(controller.get());
        // The continue button stays disabled until the check box is ticked.
        assertFalse(notice.confirmButton.isEnabled());
        notice.findTaggedView(R.id.check).performClick();
        notice.confirmButton.performClick();

        // Continuing completes the login: the login listener gets state 0 with the account's suid.
        assertTrue(TestServer.waitFor(() -> !loginResults.isEmpty()));
        assertEquals(0, loginResults.get(0).getIntExtra("state", -9));
        assertEquals(account.suid, loginResults.get(0).getStringExtra("uid"));
        // The server clears logoutCreateTime, and the local user no longer shows logout status.
        assertEquals(0, account.logoutCreateTime);
        assertFalse(Global.getInstance().getLoginResult().isLogoutStatus());
    }

    private HgActivity openPay() {
        Bundle extras = new Bundle();
        // The order info travels as the data parcelable of the type 2 pay host.
        extras.putParcelable("data", new OrderInfo().setGoodsId("com.example.gem60").setCpOrder("cp-1").setRoleId("r1").setServerId("s1"));
        controller = Robolectric.buildActivity(HgActivity.class, new Intent(app, HgActivity.class).putExtra("type", 2).putExtras(extras)).setup();
        return controller.get();
    }

    @Test
    public void guestBindPromptOnThePayPageHonoursDontShowAgain() throws Exception {
        // A tourist with pay bind status 1 makes the pay page prompt for binding.
        login(server.createAccount(ThirdChannel.TOURIST.getValueInt())).setPayBindStatus(1);
        final HgActivity first = openPay();
        assertTrue(TestServer.waitFor(() -> top(first) instanceof BindDialog));
        // Ticks the prompt's don't-show-again box before the host closes.
        top(first).findTaggedView(R.id.check).performClick();
        // The first host is gone before the second opens, so the choice must outlast the activity.
        controller.pause().stop().destroy();

        final HgActivity second = openPay();
        // Waits for the pay list to be the top page; the bind prompt must not be on top then.
        assertTrue(TestServer.waitFor(() -> PageStackManager.peekPage(second) instanceof PayListLayout));
        assertFalse(top(second) instanceof BindDialog);
    }

    @Test
    public void closingTheBindTipStopsItsTimer() throws Exception {
        login(server.createAccount(ThirdChannel.GOOGLE.getValueInt()));
        HgActivity activity = open(8);
        // The tip is shown with the overlay option and the pay_layout type, then closed by its
        // close view.
        DialogLauncher.show(activity, RelationTipDialog.class, DialogLauncher.create()
                .with("key_overlay", true).with("type", "pay_layout"));
        ((RelationTipDialog) top(activity)).closeView.performClick();
        // A BindDialog takes its place right away.
        DialogLauncher.show(activity, BindDialog.class, DialogLauncher.create().with("key_overlay", true).with("type", "pay_layout"));
        BaseDialog opened = top(activity);

        // Four seconds cover the tip's 3 s timer; the new dialog must still be showing and on top,
        // so closing the tip stopped its timer.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(opened.isShowing());
        assertEquals(opened, top(activity));
    }
}
