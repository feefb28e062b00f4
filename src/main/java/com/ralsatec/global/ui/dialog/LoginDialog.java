/*
 * Builds the login chooser from two sources: the flags on Global, and the LoginConfig received at
 * INIT. Each entry is hidden unless its flag is on and, for third-party entries, the channel is
 * supported. Guest and third-party logins run here through AccountLoginManager, with a spinner and
 * a shared result listener. Email, SUID, account and help each open their own dialog. The email
 * dialog reports back through this class's OnLoginListener methods.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.domain.LoginConfig;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.manager.AccountLoginManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.email.EmailLoginDialog;
import com.ralsatec.global.ui.dialog.manger.NormalBaseDialog;
import com.ralsatec.global.utils.CommonUtils;

/**
 * The login chooser: one entry per channel that INIT's LoginConfig switches on and the app
 * supports (guest, Google, Play Games, email, SUID, account), plus help. Closing it ends the
 * login as closed.
 */
public class LoginDialog extends NormalBaseDialog implements OnLoginListener {

    public View closeView;
    public TextView touristText, googleText, playGameText, emailText, suidText, accountText, helpText;

    public LoginDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_login;
    }

    @Override
    public void setupViews() {
        Global global = Global.getInstance();
        LoginConfig config = global.getLoginConfig();
        closeView = findTaggedView(R.id.img_close);
        // A null LoginConfig hides every entry that depends on it: guest, account and help.
        touristText = entry(R.id.layout_tourist, config != null && config.getQuLogin() == 1);
        // Google, Play Games and email need both the Global flag and ThirdChannel support; SUID
        // needs only the flag.
        googleText = entry(R.id.layout_google, global.isShowGp() && ThirdChannel.GOOGLE.isSupport());
        playGameText = entry(R.id.layout_play_game, global.isShowPlayGame() && ThirdChannel.PLAY_GAME.isSupport());
        emailText = entry(R.id.layout_email_login, global.isShowEmailLogin() && ThirdChannel.EMAIL_LOGIN.isSupport());
        suidText = entry(R.id.layout_suid, global.isShowUname());
        accountText = entry(R.id.layout_account, config != null && config.getAccountLogin() == 1);
        helpText = entry(R.id.txt_help, config != null && config.getShowHelpDialog() == 1);
        closeView.setOnClickListener(this);
    }

    /**
     * Every entry gets the click listener, even a hidden one. The returned view is what onClick
     * compares against.
     */
    private TextView entry(int id, boolean shown) {
        TextView view = findTaggedView(id);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // The root is given getDialogWidth as its width, wraps its height and is centered; this
        // runs once the views exist.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == closeView) {
            onCloseClicked();
        } else if (v == touristText) {
            // The spinner shown here is hidden by resultListener when the login answers.
            showLoading();
            AccountLoginManager.touristLogin(activity, resultListener());
        } else if (v == googleText) {
            showLoading();
            AccountLoginManager.thirdLogin(activity, ThirdChannel.GOOGLE, resultListener());
        } else if (v == playGameText) {
            showLoading();
            AccountLoginManager.thirdLogin(activity, ThirdChannel.PLAY_GAME, resultListener());
        } else if (v == emailText) {
            // This dialog is passed as login_listener, so an email login success comes back to
            // onLoginSucceed.
            DialogLauncher.pushDialog(activity, EmailLoginDialog.class, DialogLauncher.newArgs()
                    .put("key_overlay", true)
                    .put("login_listener", this), false);
        } else if (v == suidText) {
            // SUID login reuses the password screen with isLogin set.
            DialogLauncher.show(activity, SuidPsdLogin.class, DialogLauncher.newArgs()
                    .put("key_overlay", true)
                    .put("isLogin", true));
        } else if (v == accountText) {
            DialogLauncher.show(activity, AccountPsdLogin.class, DialogLauncher.newArgs()
                    .put("key_overlay", true));
        } else if (v == helpText) {
            DialogLauncher.show(activity, HelpSupportDialog.class, DialogLauncher.newArgs()
                    .put("key_overlay", true));
        }
    }

    /**
     * Hides the spinner; a refused login shows its message (a guest refusal has its own dialog).
     */
    private OnResultListener resultListener() {
        return new OnResultListener() {
            @Override
            public void onResult(Intent data) {
                dismissLoading();
                int state = data.getIntExtra("state", -1);
                String msg = data.getStringExtra("msg");
                // State 4 is a cancel and shows the local cancel text instead of msg. Success, and
                // failures with an empty msg, show nothing.
                if (state == 4) {
                    CommonUtils.showToast(activity, getStringById(R.string.hg_str_login_cancle), Toast.LENGTH_SHORT);
                } else if (state != 0 && !TextUtils.isEmpty(msg)) {
                    CommonUtils.showToast(activity, msg, Toast.LENGTH_SHORT);
                }
            }
        };
    }

    /**
     * Closing the login screen ends the login: the game hears "close".
     */
    @Override
    public void onCloseClicked() {
        // The close flag is set before every dialog is closed.
        Global.getInstance().setLoginClose(true);
        DialogLauncher.closeAll(activity);
    }

    @Override
    public void onBackPressed() {
        // The system back key closes the chooser just as the close icon does.
        onCloseClicked();
    }

    // ---- the email login dialog's listener ----

    @Override
    public void onLoginSucceed(ThirdChannel channel, LoginResult result) {
        // Expects the email dialog to put a UserInfo2 under "login_result" and passes the
        // channel's int value on with it.
        AccountLoginManager.loginSucceed(activity, (UserInfo2) result.getExtra().get("login_result"),
                channel.getValueInt(), null, null);
    }

    @Override
    public void onLoginFailed(ThirdChannel channel, String message) {
    }

    @Override
    public void onLoginCancel(ThirdChannel channel) {
    }
}
