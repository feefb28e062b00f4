/*
 * Lets the user choose a new password twice after email verification, then either hands the
 * credentials to a bind flow or posts them to register or reset an account. setParams must run
 * before next() is used, because the func type it reads decides which listener is kept and which
 * endpoint is called, and it supplies the email and token that get sent. setupViews attaches one
 * text watcher to both inputs; it recolours the rule tip, shows the mismatch tip and enables the
 * next button only when both fields are valid and equal. After a successful request the matching
 * listener gets the email and password joined by a marker, and the dialog is replaced by
 * EmailLoginDialog.
 */
package com.ralsatec.global.ui.dialog.email;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.EventTracker;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.handler.dialog.func.EmailFuncType;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.httplibrary.ReflectCallback;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.TextHelper;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 邮箱账号-设置密码界面
 */
public class EmailResetPwdDialog extends BaseDialog {

    /**
     * Defaults to forgot-password until setParams overwrites it from the "func_type" param.
     */
    private int funcType = EmailFuncType.FORGOT_PWD;

    private FrameLayout backButton, closeButton;

    private EditText passwordInput, confirmPasswordInput;

    private FancyButton nextButton;

    /**
     * Both values come from setParams and are passed on unchanged, either in the request body or
     * in the bind LoginResult.
     */
    private String email, verifyToken;

    private OnLoginListener bindListener = null;

    /**
     * At most one of the three listeners is set, matching funcType; the others stay null and are
     * null-checked before use.
     */
    private IResultListener registerListener = null, forgotPwdListener = null;

    private ImageView passwordToggle, confirmPasswordToggle;

    /**
     * The mutable flags let one toggle method flip either field; false means the text is masked,
     * which matches the closed-eye icon set in setupViews.
     */
    private AtomicBoolean passwordVisible = new AtomicBoolean(false), confirmPasswordVisible = new AtomicBoolean(false);

    private TextView passwordRuleTip, mismatchTip;

    public EmailResetPwdDialog(Activity activity) {
        super(activity);
    }

    // 设置view
    @Override
    public void setupViews() {
        // 埋点,展示界面的事件
        EventTracker.trackEvent(activity, "g_email_bind_show");

        // 添加监听
        backButton = findTaggedView(R.id.img_back);
        backButton.setOnClickListener(this);

        closeButton = findTaggedView(R.id.img_close);
        closeButton.setOnClickListener(this);

        nextButton = findTaggedView(R.id.btn_next);
        // The button starts disabled; only the text watcher enables it once both passwords pass
        // the checks.
        CommonUtils.setFancyButtonEnable(activity, nextButton, false);
        nextButton.setOnClickListener(this);

        passwordInput = findTaggedView(R.id.et_pwd1);
        passwordInput.addTextChangedListener(textWatcher);

        confirmPasswordInput = findTaggedView(R.id.et_pwd2);
        confirmPasswordInput.addTextChangedListener(textWatcher);

        passwordRuleTip = findTaggedView(R.id.pwd_tip1);
        mismatchTip = findTaggedView(R.id.pwd_tip2);
        // Hidden until the confirm field holds text that differs from the first password.
        mismatchTip.setVisibility(View.GONE);

        passwordToggle = findTaggedView(R.id.iv_psd_display1);
        passwordToggle.setOnClickListener(this);
        passwordToggle.setImageResource(R.drawable.hg_sdk_icon_eye_close);
        // Both fields start masked so their state agrees with the false visibility flags.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        confirmPasswordToggle = findTaggedView(R.id.iv_psd_display2);
        confirmPasswordToggle.setOnClickListener(this);
        confirmPasswordToggle.setImageResource(R.drawable.hg_sdk_icon_eye_close);
        confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_email_reset_pwd;
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // The root layout is sized from the base dialog's width helpers and centred inside the
        // full-window content set in setContentView.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getDialogWidth(), getNarrowWidth());
        lp.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(lp);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        // The func type picks which single listener is read; a value matching none of the three
        // checks leaves every listener null.
        funcType = (int) getParam("func_type");
        if (EmailFuncType.isBind(funcType)) {
            bindListener = getParam("bind_listener");
        } else if (EmailFuncType.isRegister(funcType)) {
            registerListener = getParam("register_listener");
        } else if (EmailFuncType.isForgotPwd(funcType)) {
            forgotPwdListener = getParam("forgot_pwd_listener");
        }
        email = getParam("email");
        verifyToken = getParam("token");
    }

    @Override
    public void setContentView(View view) {
        // The content and the window both fill the screen, so the centred root layout from
        // onViewsReady sits in the middle.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Outside bind mode, close swaps this dialog for the email login dialog and returns; in
        // bind mode it falls through to closeDialog like the back button.
        if (v == closeButton) {
            if (!EmailFuncType.isBind(funcType)) {
                DialogLauncher.replaceDialog(activity, EmailLoginDialog.class, DialogLauncher.newParams(), true);
                return;
            }
        } else if (v == backButton) {
            Logger.d("hgsdk.email.reset.pwd", "call...back");
        } else if (v == nextButton) {
            Logger.d("hgsdk.email.reset.pwd", "call...next");
            next();
            return;
        } else if (v == passwordToggle) {
            toggle(passwordToggle, passwordInput, passwordVisible);
            return;
        } else if (v == confirmPasswordToggle) {
            toggle(confirmPasswordToggle, confirmPasswordInput, confirmPasswordVisible);
            return;
        } else {
            // Views not handled here only get the base class handling.
            return;
        }

        closeDialog();
    }

    private void next() {
        // Trimmed the same way the watcher trims, so the value sent is the one that enabled the
        // button.
        final String pwd = passwordInput.getText().toString().trim();
        // Bind mode makes no request: token, email and password go into a LoginResult for the bind
        // listener; with no listener set the tap does nothing.
        if (EmailFuncType.isBind(funcType)) {
            if (bindListener != null) {
                LoginResult loginResult = new LoginResult(ThirdChannel.EMAIL_LOGIN);
                loginResult.setAccessToken(verifyToken);
                loginResult.putExtra("email", email);
                loginResult.putExtra("password", pwd);
                // Closes this dialog and opens the send-verify-code dialog before the listener is
                // told of success.
                onBackClicked();
                bindListener.onLoginSucceed(ThirdChannel.EMAIL_LOGIN, loginResult);
            }
            return;
        }
        showLoading();
        final Map<String, Object> params;
        // For registration the shared protocol map from Global is used as is, so the email,
        // password and token put below are written into that same map.
        if (EmailFuncType.isRegister(funcType) && Global.getInstance().getProtocolMap() != null) {
            // 注册时使用协议参数
            params = Global.getInstance().getProtocolMap();
        } else {
            params = new HashMap<>();
        }
        // Every type other than register, including forgot-password, posts to the reset endpoint.
        final String url = (EmailFuncType.isRegister(funcType)
                ? ServerRegistry.ApiEndpoint.EMAIL_REGISTER
                : ServerRegistry.ApiEndpoint.EMAIL_RESET_PWD).getFullUrl();
        // 邮箱地址
        params.put("email", email);
        params.put("password", pwd);
        params.put("verifyToken", verifyToken);
        HttpClient.post(activity, url, params, new ReflectCallback<BaseResponse>(BaseResponse.class) {
            @Override
            public void onFailure(int statusCode, String err) {
                dismissLoading();
                // The same failure event name is tracked for register and reset requests.
                EventTracker.trackEvent(activity, "g_email_bind_code_failed", "msg", err, "code", statusCode);
                Logger.d("hgsdk.email.reset.pwd", "bindEmail...onFailure...statusCode:" + statusCode + "..err:" + err);
                CommonUtils.showToast(activity, "code:" + statusCode + " msg:" + err, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(BaseResponse result, boolean warning) {
                Logger.d("hgsdk.email.reset.pwd", "bindEmail...onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());
                dismissLoading();
                // Code 0 means success; any other code is shown to the user as its code and
                // message, and the dialog stays open.
                if (result.getCode() == 0) {
                    CommonUtils.showToast(activity, activity.getString(ResUtils.id(activity, EmailFuncType.isRegister(funcType) ? R.string.hg_str_email_register_success_tip : R.string.hg_str_email_reset_password_success_tip)), Toast.LENGTH_SHORT);
                    String data = email + "split_string" + pwd;
                    // 如果是注册则回调结果，如果是忘记密码则回调结果
                    if (EmailFuncType.isRegister(funcType) && registerListener != null) {
                        registerListener.onRet(data);
                    } else if (EmailFuncType.isForgotPwd(funcType) && forgotPwdListener != null) {
                        forgotPwdListener.onRet(data);
                    }
                    // 如果是修改密码则更新保存的密码
                    if (EmailFuncType.isForgotPwd(funcType)) {
                        // Only forgot-password updates the stored password; a new registration
                        // leaves stored credentials alone.
                        Global.getInstance().updateEmailPassWord(activity, email, pwd);
                    }
                    // 对应的再弹出邮箱登录界面
                    DialogLauncher.replaceDialog(activity, EmailLoginDialog.class, DialogLauncher.newParams(), true);
                } else {
                    CommonUtils.showToast(activity, "code:" + result.getCode() + " msg:" + result.getMsg(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * The flag holds the current state: true means visible, so a tap masks the field, and false
     * means masked, so a tap reveals it.
     */
    private void toggle(ImageView imageView, EditText editText, AtomicBoolean show) {
        if (show.get()) {
            imageView.setImageResource(R.drawable.hg_sdk_icon_eye_close);
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            show.set(false);
        } else {
            imageView.setImageResource(R.drawable.hg_sdk_icon_eye_open);
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            show.set(true);
        }
        // Puts the cursor back at the end after the input type changes; skipped for an empty
        // field, where there is nothing to select.
        if (!TextUtils.isEmpty(editText.getText())) {
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * One watcher serves both inputs and always re-reads both fields, so a change in either one
     * re-runs every check.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String password = passwordInput.getText().toString().trim();
            String confirmPassword = confirmPasswordInput.getText().toString().trim();
            // The rule tip stays dark while the first password is valid and turns red when
            // TextHelper rejects it.
            if (TextHelper.isValidPassword(password)) {
                passwordRuleTip.setTextColor(Color.parseColor("#212121"));
            } else {
                passwordRuleTip.setTextColor(Color.parseColor("#F44336"));
            }
            // An empty confirm field hides the mismatch tip so it does not show before the user
            // starts typing.
            if (TextUtils.isEmpty(confirmPassword) || confirmPassword.equals(password)) {
                mismatchTip.setVisibility(View.GONE);
            } else {
                mismatchTip.setVisibility(View.VISIBLE);
            }
            // Example: "abc123" and "abc1234" fail the equality check and keep the button disabled
            // even if both are valid.
            CommonUtils.setFancyButtonEnable(activity, nextButton, TextHelper.isValidPassword(password)
                    && TextHelper.isValidPassword(confirmPassword) && password.equals(confirmPassword));
        }
    };

    @Override
    public void onBackPressed() {
        // Closes this dialog first, then lets the default back handling run.
        closeDialog();
        super.onBackPressed();
    }

    // 关闭当前界面并打开发送验证码界面
    public void onBackClicked() {
        closeDialog();
        // Also called from the bind branch of next() before the bind listener is notified.
        DialogLauncher.showDialog(activity, EmailSendVerifyCodeDialog.class);
    }
}
