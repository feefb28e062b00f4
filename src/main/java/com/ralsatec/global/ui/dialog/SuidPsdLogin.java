/*
 * Reuses the account-password dialog and changes only what differs for the SUID: the title, the
 * hint, the prefilled account and the login call. isLogin, read from the arguments, is what
 * isOpenedFromChooser reports.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.manager.AccountLoginManager;
import com.ralsatec.global.utils.ConfigUtil;

import java.util.Map;

/**
 * SUID-password login (UN_NAME_LOGIN). Opened on its own (HgActivity type 7, "isLogin" false),
 * closing it tells the game "close"; from the login chooser ("isLogin" true) it goes back there.
 */
public class SuidPsdLogin extends AccountPsdLogin {

    public boolean isLogin;

    public SuidPsdLogin(Activity activity) {
        super(activity);
    }

    @Override
    public void readArguments(Map<String, Object> params) {
        // Defaults to false when the argument is absent, which is the standalone case.
        isLogin = getParamOrDefault("isLogin", false);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The prefill comes after the parent's setup and uses the SUID saved for the current game
        // id.
        accountInput.setText(ConfigUtil.getLoginSuid(activity, Global.getInstance().getGameId()));
    }

    @Override
    public int getTitleId() {
        return R.string.hg_str_suid_login;
    }

    @Override
    public int getAccountHintId() {
        return R.string.hg_str_login_suid_hint;
    }

    @Override
    public void login(String account, String password, OnResultListener listener) {
        // The entered account text goes to suidLogin as the SUID, and the listener the parent
        // passed in receives the result.
        AccountLoginManager.suidLogin(activity, account, password, listener);
    }

    @Override
    public boolean isOpenedFromChooser() {
        return isLogin;
    }
}
