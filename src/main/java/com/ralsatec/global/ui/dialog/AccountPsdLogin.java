/*
 * Shows a login form with account and password fields, checks the input locally, and then hands
 * the login to AccountLoginManager. Of the answer, it shows only failures. Subclasses change the
 * title, the account hint, the login call and how the chooser is detected by overriding the
 * getters. setupViews must run before any click, because onClick compares the clicked view with
 * the views it stores. The back arrow and the system back key take one shared path.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.manager.AccountLoginManager;
import com.ralsatec.global.ui.dialog.manger.NormalBaseDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.TextHelper;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

/**
 * Account-password login (ACCOUNT_PSD_LOGIN). Opened on its own (HgActivity type 9), closing it
 * tells the game "close"; from the login chooser it goes back there. SuidPsdLogin is the same screen
 * for the SUID.
 */
public class AccountPsdLogin extends NormalBaseDialog {

    public View backView;
    public EditText accountInput;
    public EditText passwordInput;
    public FancyButton confirmButton;

    public AccountPsdLogin(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_psd_login;
    }

    @Override
    public void setupViews() {
        ((TextView) findTaggedView(R.id.txt_title)).setText(getStringById(getTitleId()));
        backView = findTaggedView(R.id.img_back);
        backView.setOnClickListener(this);
        accountInput = findTaggedView(R.id.et_account);
        accountInput.setHint(getStringById(getAccountHintId()));
        passwordInput = findTaggedView(R.id.et_psd);
        confirmButton = findTaggedView(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == backView) {
            onBackClicked();
        } else if (v == confirmButton) {
            // The account is trimmed but the password is not, so spaces in a password are kept.
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(account)) {
                // An empty account shows the hint text itself as the error.
                Toast.makeText(activity, getStringById(getAccountHintId()), Toast.LENGTH_LONG).show();
                return;
            }
            // The password rule is TextHelper.isValidPassword; a rejected password never reaches
            // the server.
            if (!TextHelper.isValidPassword(password)) {
                Toast.makeText(activity, ErrorMessage.LOGIN_ENTER_PASSWORD.getMessage(activity), Toast.LENGTH_LONG).show();
                return;
            }
            // The spinner is shown before the request, and the callback hides it whatever the
            // outcome.
            showLoading();
            login(account, password, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    dismissLoading();
                    // A missing state reads as -1 and counts as a failure; success shows nothing
                    // here.
                    if (data.getIntExtra("state", -1) != 0) {
                        CommonUtils.showToast(activity, data.getStringExtra("msg"), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    public int getTitleId() {
        return R.string.hg_str_account_login;
    }

    public int getAccountHintId() {
        return R.string.hg_str_login_account_hint;
    }

    public void login(String account, String password, OnResultListener listener) {
        AccountLoginManager.accountLogin(activity, account, password, listener);
    }

    public boolean isOpenedFromChooser() {
        return AccountLoginManager.hostReportsLogin(activity);
    }

    @Override
    public void onBackClicked() {
        // The choice depends on whether the host reports the login, as
        // AccountLoginManager.hostReportsLogin tells.
        if (isOpenedFromChooser()) {
            super.onBackClicked();
        } else {
            // Opened on its own, backing out ends the login with state 4 and message "close".
            AccountLoginManager.loginFailed(activity, 4, "close");
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same route as the back arrow.
        onBackClicked();
    }
}
