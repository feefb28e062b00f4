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
    private static final String EMAIL = "player@example.com";

    private LoginScreens t;
    private ApiServer server;

    @Before
    public void setUp() {
        t = new LoginScreens();
        server = t.server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ApiServer.Account emailAccount(String password) {
        ApiServer.Account account = server.createAccount(LoginEndpoints.EMAIL_USER_TYPE);
        account.email = EMAIL;
        account.password = password;
        return account;
    }

    /** The login screen's email entry. */
    private void openEmailLogin() {
        t.open(0);
        t.click(R.id.layout_email_login);
        t.await(EmailLoginDialog.class);
    }

    /** On the verify-code screen: the email, then the image code the server drew. */
    private void sendCodes(String imageCode) {
        t.type(R.id.et_email, EMAIL);
        t.click(R.id.count_down);
        t.await(ImgVerityCodeDialog.class);
        t.type(R.id.et_img_verCode, imageCode != null ? imageCode : LoginEndpoints.of(server).imageCode);
        t.click(R.id.btn_confirm);
    }

    private String awaitEmailCode() {
        assertTrue(TestServer.waitFor(() -> server.getVerifyCode(LoginEndpoints.emailKey(EMAIL)) != null));
        t.await(EmailSendVerifyCodeDialog.class);
        return server.getVerifyCode(LoginEndpoints.emailKey(EMAIL));
    }

    private void setPassword(String password) {
        t.await(EmailResetPwdDialog.class);
        t.type(R.id.et_pwd1, password);
        t.type(R.id.et_pwd2, password);
        t.click(R.id.btn_next);
    }

    @Test
    public void registerThenLoginReachesListenerWithNewAccount() {
        openEmailLogin();
        t.click(R.id.t_email_login_register);
        t.await(EmailSendVerifyCodeDialog.class);
        sendCodes(null);
        t.type(R.id.et_verify_code, awaitEmailCode());
        // register needs the agreement box, whichever field is filled last
        assertFalse(t.top().findTaggedView(R.id.btn_next).isEnabled());
        ((CheckBox) t.top().findTaggedView(R.id.cb_agree_protocol)).setChecked(true);
        assertTrue(t.top().findTaggedView(R.id.btn_next).isEnabled());
        t.click(R.id.btn_next);
        setPassword("newpass123");

        Intent result = t.awaitResult();
        t.assertLoggedIn(server.accountByEmail(EMAIL), result);
        assertEquals("newpass123", server.accountByEmail(EMAIL).password);
        assertEquals(LoginEndpoints.EMAIL_USER_TYPE, t.results.get(0).getIntExtra("userType", -1));
    }

    @Test
    public void resetPasswordThenLoginWithNewOne() {
        ApiServer.Account account = emailAccount("oldpass123");
        openEmailLogin();
        t.click(R.id.t_email_login_forget_psd);
        t.await(EmailSendVerifyCodeDialog.class);
        sendCodes(null);
        t.type(R.id.et_verify_code, awaitEmailCode());
        t.click(R.id.btn_next);
        // the password rule reads the trimmed text, and so is the password kept and logged in with
        setPassword(" newpass456 ");

        t.assertLoggedIn(account, t.awaitResult());
        assertEquals("newpass456", account.password);
        assertEquals(1, server.requestsTo("v1/email/updatePwd").size());
    }

    @Test
    public void wrongImageCodeAndWrongEmailCodeStopTheFlow() {
        emailAccount("oldpass123");
        openEmailLogin();
        t.click(R.id.t_email_login_forget_psd);
        t.await(EmailSendVerifyCodeDialog.class);

        sendCodes("ZZZZ");
        assertTrue(TestServer.waitFor(() -> "The image code is wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(t.top() instanceof ImgVerityCodeDialog);
        assertEquals(0, server.requestsTo("v1/email/sendVerifyCode").size());

        t.type(R.id.et_img_verCode, LoginEndpoints.of(server).imageCode);
        t.click(R.id.btn_confirm);
        t.type(R.id.et_verify_code, "9" + awaitEmailCode());
        t.click(R.id.btn_next);
        assertTrue(TestServer.waitFor(() -> ("code:1311 msg:wrong verify code").equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(t.top() instanceof EmailSendVerifyCodeDialog);
        assertTrue(t.results.isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() {
        emailAccount("oldpass123");
        openEmailLogin();
        t.type(R.id.et_email_login_address, EMAIL);
        t.type(R.id.et_email_login_psd, "badpass123");
        t.click(R.id.btn_account_confirm);

        assertTrue(TestServer.waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(t.top() instanceof EmailLoginDialog);
        assertTrue(t.results.isEmpty());
    }
}
