/*
 * Drives the email dialogs that open from the type 0 login screen, using LoginScreens. Each test
 * seeds or reads accounts on the ApiServer, clicks and types into whichever dialog is on top, and
 * checks the Intent that the game's login listener recorded. The helpers chain in screen order:
 * openEmailLogin, then sendCodes on the verify-code dialog, then awaitEmailCode, which reads the
 * code the server stored for the address, then setPassword on the reset dialog. setUp builds a
 * fresh LoginScreens and tearDown stops its server, so no account or code carries over into the
 * next test.
 */
package com.ralsatec.global.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.ralsatec.global.R;
import com.ralsatec.global.testing.TestServer;
import com.ralsatec.global.ui.dialog.email.EmailLoginDialog;
import com.ralsatec.global.ui.dialog.email.EmailResetPwdDialog;
import com.ralsatec.global.ui.dialog.email.EmailSendVerifyCodeDialog;
import com.ralsatec.global.ui.dialog.email.ImgVerityCodeDialog;
import com.ralsatec.stub.server.ApiServer;
import com.ralsatec.stub.server.LoginEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Email accounts from the login screen: register, reset the password and log in, with the codes
 * read from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailFlowTest {
    /**
     * Every helper types this address and every server lookup is keyed on it, so the stored code
     * and the account found afterwards always belong to the same user.
     */
    private static final String EMAIL = "player@example.com";

    private LoginScreens screens;
    private ApiServer server;

    @Before
    public void setUp() {
        screens = new LoginScreens();
        server = screens.server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates an email-typed account under EMAIL with the given password, for the tests that need
     * an existing user; the register test skips it because the server creates that account during
     * the flow.
     */
    private ApiServer.Account emailAccount(String password) {
        ApiServer.Account account = server.createAccount(LoginEndpoints.EMAIL_USER_TYPE);
        account.email = EMAIL;
        account.password = password;
        return account;
    }

    /** The login screen's email entry. */
    private void openEmailLogin() {
        // Type 0 shows the login dialog, and its email entry leads to EmailLoginDialog; await
        // polls until that dialog is on top.
        screens.open(0);
        screens.click(R.id.layout_email_login);
        screens.await(EmailLoginDialog.class);
    }

    /** On the verify-code screen: the email, then the image code the server drew. */
    private void sendCodes(String imageCode) {
        screens.type(R.id.et_email, EMAIL);
        screens.click(R.id.count_down);
        screens.await(ImgVerityCodeDialog.class);
        // A null imageCode types the code that LoginEndpoints drew for this server, so the image
        // check passes; any other value, such as "ZZZZ", is typed as given so the check is
        // refused.
        screens.type(R.id.et_img_verCode, imageCode != null ? imageCode : LoginEndpoints.of(server).imageCode);
        screens.click(R.id.btn_confirm);
    }

    private String awaitEmailCode() {
        // The email code exists on the server only after the send request has been served, so the
        // helper waits for it before reading it; the await then makes sure the verify-code dialog
        // is back on top before the code is typed.
        assertTrue(TestServer.waitFor(() -> server.getVerifyCode(LoginEndpoints.emailKey(EMAIL)) != null));
        screens.await(EmailSendVerifyCodeDialog.class);
        return server.getVerifyCode(LoginEndpoints.emailKey(EMAIL));
    }

    private void setPassword(String password) {
        screens.await(EmailResetPwdDialog.class);
        // Both fields get the same text, so the match check passes and btn_next submits the
        // password.
        screens.type(R.id.et_pwd1, password);
        screens.type(R.id.et_pwd2, password);
        screens.click(R.id.btn_next);
    }

    @Test
    public void registerThenLoginReachesListenerWithNewAccount() {
        openEmailLogin();
        screens.click(R.id.t_email_login_register);
        screens.await(EmailSendVerifyCodeDialog.class);
        sendCodes(null);
        screens.type(R.id.et_verify_code, awaitEmailCode());
        // register needs the agreement box, whichever field is filled last
        assertFalse(screens.top().findTaggedView(R.id.btn_next).isEnabled());
        ((CheckBox) screens.top().findTaggedView(R.id.cb_agree_protocol)).setChecked(true);
        assertTrue(screens.top().findTaggedView(R.id.btn_next).isEnabled());
        // With the code entered and the agreement ticked, next leads to the password dialog, where
        // choosing a password finishes registration and logs in.
        screens.click(R.id.btn_next);
        setPassword("newpass123");

        Intent result = screens.awaitResult();
        // The account is looked up by email only after the flow has run, because the server
        // created it during registration.
        screens.assertLoggedIn(server.accountByEmail(EMAIL), result);
        assertEquals("newpass123", server.accountByEmail(EMAIL).password);
        // userType in the first recorded result must be the email user type, not a guest or
        // third-party one.
        assertEquals(LoginEndpoints.EMAIL_USER_TYPE, screens.results.get(0).getIntExtra("userType", -1));
    }

    @Test
    public void resetPasswordThenLoginWithNewOne() {
        ApiServer.Account account = emailAccount("oldpass123");
        openEmailLogin();
        screens.click(R.id.t_email_login_forget_psd);
        screens.await(EmailSendVerifyCodeDialog.class);
        sendCodes(null);
        screens.type(R.id.et_verify_code, awaitEmailCode());
        screens.click(R.id.btn_next);
        // the password rule reads the trimmed text, and so is the password kept and logged in with
        setPassword(" newpass456 ");

        screens.assertLoggedIn(account, screens.awaitResult());
        assertEquals("newpass456", account.password);
        // Exactly one updatePwd request shows the reset was sent once, not once per field or
        // retry.
        assertEquals(1, server.requestsTo("v1/email/updatePwd").size());
    }

    @Test
    public void wrongImageCodeAndWrongEmailCodeStopTheFlow() {
        emailAccount("oldpass123");
        openEmailLogin();
        screens.click(R.id.t_email_login_forget_psd);
        screens.await(EmailSendVerifyCodeDialog.class);

        sendCodes("ZZZZ");
        // A wrong image code is refused before any email code is requested: a toast appears, the
        // image dialog stays on top, and no sendVerifyCode request reaches the server.
        assertTrue(TestServer.waitFor(() -> "The image code is wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(screens.top() instanceof ImgVerityCodeDialog);
        assertEquals(0, server.requestsTo("v1/email/sendVerifyCode").size());

        // Retrying with the drawn code in the same image dialog passes the check and sends the
        // email code.
        screens.type(R.id.et_img_verCode, LoginEndpoints.of(server).imageCode);
        screens.click(R.id.btn_confirm);
        // Prefixing "9" makes the typed code differ from the stored one, so the server answers
        // code 1311; that shows as the toast, the verify-code dialog stays on top and nothing is
        // reported.
        screens.type(R.id.et_verify_code, "9" + awaitEmailCode());
        screens.click(R.id.btn_next);
        assertTrue(TestServer.waitFor(() -> ("code:1311 msg:wrong verify code").equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(screens.top() instanceof EmailSendVerifyCodeDialog);
        assertTrue(screens.results.isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() {
        emailAccount("oldpass123");
        openEmailLogin();
        // The right address with a wrong password, so the server refuses the login.
        screens.type(R.id.et_email_login_address, EMAIL);
        screens.type(R.id.et_email_login_psd, "badpass123");
        screens.click(R.id.btn_account_confirm);

        // The refusal only shows as a toast: the login dialog stays open and the listener hears
        // nothing.
        assertTrue(TestServer.waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(screens.top() instanceof EmailLoginDialog);
        assertTrue(screens.results.isEmpty());
    }
}
