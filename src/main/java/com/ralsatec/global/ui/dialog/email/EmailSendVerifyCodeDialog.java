/*
 * Collects an email address and an emailed verification code for one of four purposes chosen by
 * func_type: register, bind, unbind or forgotten password. Tapping the count-down view first
 * fetches an image code and pushes ImgVerityCodeDialog. The code the user types there comes back
 * through a listener into sendEmailVerifyCode, whose success starts the count-down. The next
 * button calls verifyEmail, which either reports the token to the unbind listener or opens
 * EmailResetPwdDialog with the email, the token, func_type and the listeners read in setParams.
 * setupViews reads funcType, so the title and visible controls follow setParams only if it has
 * already run; otherwise the forgot-password default applies.
 */
package com.ralsatec.global.ui.dialog.email;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.EventReporter;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ReflectCallback;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.module.account.dialog.DialogManager;
import com.ralsatec.global.module.account.email.FuncType;
import com.ralsatec.global.module.account.email.response.ImageCodeResult;
import com.ralsatec.global.module.account.email.response.VerifyCodeResult;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.UiUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;
import com.ralsatec.global.widget.textview.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送验证码
 */
public class EmailSendVerifyCodeDialog extends BaseDialog {

    private static final String TAG = "hgsdk.email.send.verify.code";

    public TextView protocolView;
    public EditText emailInput;
    public FrameLayout closeView;
    public FrameLayout backView;
    //验证码
    public EditText verifyCodeInput;
    public CheckBox agreeCheckBox;
    public CountDownTextView countDownView;
    public FancyButton nextButton;
    //标识用途：解绑/绑定/注册/找回密码
    public int funcType = FuncType.FORGOT_PWD;

    /**
     * setParams fills only the listener that matches funcType, and the others stay null. The bind,
     * register and forgot-password listeners are passed on unchanged to EmailResetPwdDialog, while
     * unbindListener is called directly from this dialog.
     */
    public OnLoginListener unbindListener = null;

    public OnLoginListener bindListener = null;

    public IResultListener registerListener = null;

    public IResultListener forgotPwdListener = null;

    public EmailSendVerifyCodeDialog(Activity activity) {
        super(activity);
    }

    /**
     * Makes both the content and the window fill the screen, so the root layout sized in
     * onViewsReady can be centred inside it.
     */
    @Override
    public void setContentView(View view) {
        setContentView(view,
                new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_email_verify_code;
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);

        // The value under func_type is cast and unboxed to an int, so the params must carry an
        // Integer there.
        funcType = (int) getParam("func_type");
        // Only one listener is read, chosen by funcType; a type that matches none of the four
        // checks leaves all four listeners null.
        if (FuncType.isBind(funcType)) {
            bindListener = getParam("bind_listener");
        } else if (FuncType.isRegister(funcType)) {
            registerListener = getParam("register_listener");
        } else if (FuncType.isForgotPassword(funcType)) {
            forgotPwdListener = getParam("forgot_pwd_listener");
        } else if (FuncType.isUnbind(funcType)) {
            unbindListener = getParam("unbind_listener");
        }
    }

    @Override
    public void setupViews() {
        protocolView = findTaggedView(R.id.tv_protocol);
        backView = findTaggedView(R.id.img_back);
        backView.setOnClickListener(this);
        closeView = findTaggedView(R.id.img_close);
        closeView.setOnClickListener(this);
        emailInput = findTaggedView(R.id.et_email);
        // Both text watchers read fields that setupViews assigns further down, so they rely on no
        // text change arriving before setupViews finishes.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = false;
                final String email = emailInput.getText().toString().trim();

                // The count-down view, which starts the code request, becomes usable as soon as
                // the trimmed email is non-empty, whatever the code field holds.
                countDownView.setEnabled(!TextUtils.isEmpty(email));

                final String verifyCode = verifyCodeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(verifyCode)) {
                    if (FuncType.isRegister(funcType)) {
                        enabled = agreeCheckBox.isChecked();
                    } else {
                        enabled = true;
                    }
                }

                setNextButtonEnabled(enabled);
            }
        });
        verifyCodeInput = findTaggedView(R.id.et_verify_code);
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String email = emailInput.getText().toString().trim();
                final String verifyCode = verifyCodeInput.getText().toString().trim();
                boolean enabled = !TextUtils.isEmpty(email) && !TextUtils.isEmpty(verifyCode)
                        && (!FuncType.isRegister(funcType) || agreeCheckBox.isChecked());
                setNextButtonEnabled(enabled);
            }
        });
        countDownView = findTaggedView(R.id.count_down);
        // Starts disabled because the email field is still empty here; the email watcher turns it
        // on once text is typed.
        countDownView.setEnabled(false);
        countDownView.setOnClickListener(this);
        nextButton = findTaggedView(R.id.btn_next);
        // Next starts disabled until a watcher or the checkbox finds both fields filled.
        CommonUtils.setFancyButtonEnable(activity, nextButton, false);
        nextButton.setOnClickListener(this);
        agreeCheckBox = findTaggedView(R.id.cb_agree_protocol);
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeChecked(buttonView, isChecked));
        UiUtils.initProtocolText(activity, protocolView);
        // 用于区分注册/绑定页面/找回密码
        TextView titleView = findTaggedView(R.id.tv_title);
        // Only registration shows the agreement checkbox. Bind and unbind also hide the close
        // view, which leaves back as their only way out, and back reports a cancel to their
        // listener.
        if (FuncType.isRegister(funcType)) {
            titleView.setText(activity.getResources().getString(ResUtils.id(activity, R.string.hg_str_email_register_text)));
            agreeCheckBox.setVisibility(View.VISIBLE);
        } else if (FuncType.isBind(funcType)) {
            titleView.setText(activity.getResources().getString(ResUtils.id(activity, R.string.hg_str_email_bind)));
            agreeCheckBox.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        } else if (FuncType.isUnbind(funcType)) {
            titleView.setText(activity.getResources().getString(ResUtils.id(activity, R.string.hg_str_email_unbind)));
            agreeCheckBox.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        } else {
            titleView.setText(activity.getResources().getString(ResUtils.id(activity, R.string.hg_str_email_forgot_password)));
            agreeCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();

        // Sizes the root layout to getDialogWidth() by getNarrowWidth() and centres it in the
        // full-screen window set up by setContentView.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(params);
    }

    /**
     * 处理是否同意协议
     */
    private void onAgreeChecked(CompoundButton buttonView, boolean isChecked) {
        // Unchecking always disables next; checking enables it only when both trimmed fields are
        // non-empty. The box is visible only in registration, where this matches the watchers'
        // rule.
        boolean enabled = false;
        if (isChecked) {
            String email = emailInput.getText().toString().trim();

            final String verifyCode = verifyCodeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(verifyCode)) {
                enabled = true;
            }
        }

        setNextButtonEnabled(enabled);
    }

    /**
     * 发送邮箱验证码
     */
    public final void sendEmailVerifyCode(String imageCode) {
        // Called by the ImgVerityCodeDialog listener with the image code the user typed. The
        // server receives it as code, together with the email exactly as typed; the enable checks
        // test only the trimmed text.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        String email = emailInput.getText().toString();
        params.put("code", imageCode);
        params.put("email", email);
        // emailType defaults to updateCode, which the forgot-password case uses. Bind and unbind
        // switch to bindCode and unbindCode and add the access token of the current login when one
        // exists. Registration uses verifyCode.
        String emailType = "updateCode";
        if (FuncType.isBind(funcType)) {
            emailType = "bindCode";
            UserInfo2 loginResult = Global.getInstance().getLoginResult();
            if (loginResult != null) {
                params.put("accessToken", loginResult.getAccessToken());
            }
        } else if (FuncType.isUnbind(funcType)) {
            emailType = "unbindCode";
            UserInfo2 loginResult = Global.getInstance().getLoginResult();
            if (loginResult != null) {
                params.put("accessToken", loginResult.getAccessToken());
            }
        } else if (FuncType.isRegister(funcType)) {
            emailType = "verifyCode";
        }
        params.put("emailType", emailType);
        String url = ServerRegistry.ApiEndpoint.EMAIL_SEND_VERIFY_CODE.getFullUrl();
        HttpClient.request(activity, url, params, new ReflectCallback<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(BaseResponse result, boolean warning) {
                dismissLoading();

                Logger.d(TAG, "sendEmailVerifyCode.onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());

                // A code of 0 means the server accepted the request, and only then does the
                // count-down start. Any other code, like a transport failure, shows its code and
                // message in a toast and leaves the count-down idle.
                if (result.getCode() == 0) {
                    countDownView.start();//倒计时

                } else {
                    CommonUtils.showToast(activity, "code:" + result.getCode() + " msg:" + result.getMsg(), Toast.LENGTH_SHORT);

                }
            }

            @Override
            public void onFailure(int statusCode, String err) {
                dismissLoading();

                Logger.d(TAG, "sendEmailVerifyCode.onFailure...statusCode:" + statusCode + "..err:" + err);

                CommonUtils.showToast(activity, "code:" + statusCode + " msg:" + err, Toast.LENGTH_SHORT);

            }
        });
    }

    /**
     * Fetches an image code with no parameters. On success the code is handed to
     * ImgVerityCodeDialog, which is pushed as an overlay over this dialog; its listener passes the
     * typed code on to sendEmailVerifyCode.
     */
    public final void sendImageVerifyCode() {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        String url = ServerRegistry.ApiEndpoint.EMAIL_SEND_IMAGE_VERIFY_CODE.getFullUrl();
        HttpClient.request(activity, url, params, new ReflectCallback<ImageCodeResult>(ImageCodeResult.class) {
            @Override
            public void onSuccess(ImageCodeResult result, boolean warning) {
                dismissLoading();

                Logger.d(TAG, "sendEmailVerifyCode.onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());

                if (result.getCode() == 0) {
                    String imageCode = result.getImageCode();
                    // This listener runs only after the user types a matching code in
                    // ImgVerityCodeDialog, and it is what starts the actual email send.
                    IResultListener listener = inputImageCode -> {
                        // 收到用户输入的图形验证码
                        sendEmailVerifyCode(inputImageCode);
                    };
                    DialogManager.pushDialog(activity, ImgVerityCodeDialog.class, DialogManager.newArgs()
                            .put("image_verify_code", imageCode)
                            .put("key_overlay", Boolean.TRUE)
                            .put("listener", listener), false);
                } else {
                    CommonUtils.showToast(activity, "code:" + result.getCode() + " msg:" + result.getMsg(), Toast.LENGTH_SHORT);

                }
            }

            @Override
            public void onFailure(int statusCode, String err) {
                dismissLoading();

                Logger.d(TAG, "sendEmailVerifyCode.onFailure...statusCode:" + statusCode + "..err:" + err);

                CommonUtils.showToast(activity, "code:" + statusCode + " msg:" + err, Toast.LENGTH_SHORT);

            }
        });
    }

    /**
     * Checks the typed code against the email on the server, sending both as typed, and on result
     * code 0 branches by funcType.
     */
    public final void verifyEmail() {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        final String email = emailInput.getText().toString();
        final String code = verifyCodeInput.getText().toString();
        params.put("email", email);
        params.put("code", code);
        String url = ServerRegistry.ApiEndpoint.EMAIL_VERIFY_CODE.getFullUrl();
        HttpClient.request(activity, url, params, new ReflectCallback<VerifyCodeResult>(VerifyCodeResult.class) {
            @Override
            public void onSuccess(VerifyCodeResult result, boolean warning) {
                dismissLoading();

                Logger.d(TAG, "verifyEmail..onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());

                if (result.getCode() == 0) {
                    // For unbind, a LoginResult is reported as an email login, with the email as
                    // its open id and the returned token as its access token; the dialog then goes
                    // back. With no unbind listener nothing happens and the dialog stays open.
                    if (FuncType.isUnbind(funcType)) {
                        if (unbindListener != null) {
                            LoginResult unbindResult = new LoginResult();
                            unbindResult.setOpenId(email);
                            unbindResult.setAccessToken(result.getToken());
                            unbindListener.onLoginSucceed(ThirdChannel.EMAIL_LOGIN, unbindResult);
                            onBackClicked();
                        }
                    } else {
                        // Every other purpose continues in EmailResetPwdDialog. It gets the token
                        // from this step and all three remaining listeners, of which only the one
                        // matching funcType is non-null.
                        DialogManager.showDialog(activity, EmailResetPwdDialog.class, DialogManager.newArgs()
                                .put("key_overlay", Boolean.TRUE)
                                .put("func_type", funcType)
                                .put("bind_listener", bindListener)
                                .put("register_listener", registerListener)
                                .put("forgot_pwd_listener", forgotPwdListener)
                                .put("email", email)
                                .put("token", result.getToken()));
                    }
                } else {
                    CommonUtils.showToast(activity, "code:" + result.getCode() + " msg:" + result.getMsg(), Toast.LENGTH_SHORT);

                }
            }

            @Override
            public void onFailure(int statusCode, String err) {
                dismissLoading();

                Logger.d(TAG, "verifyEmail..onFailure...statusCode:" + statusCode + "..err:" + err);

                CommonUtils.showToast(activity, "code:" + statusCode + " msg:" + err, Toast.LENGTH_SHORT);

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Close jumps back to EmailLoginDialog. It is reachable only for register and forgot
        // password, because setupViews hides it otherwise.
        if (v == closeView) {
            // 关闭
            Logger.d(TAG, "call...close");
            DialogManager.popToDialog(activity, EmailLoginDialog.class, DialogManager.newArgs(), true);
        } else if (v == backView) {
            // 返回
            Logger.d(TAG, "call...back");
            // Back leaves the dialog first and then tells the bind or unbind listener that the
            // flow was cancelled; the register and forgot-password listeners get no call.
            onBackClicked();

            if (bindListener != null && FuncType.isBind(funcType)) {
                bindListener.onLoginCancel(ThirdChannel.EMAIL_LOGIN);
            }
            if (unbindListener != null && FuncType.isUnbind(funcType)) {
                unbindListener.onLoginCancel(ThirdChannel.EMAIL_LOGIN);
            }
        } else if (v == countDownView) {
            // 获取验证码
            Logger.d(TAG, "call...verify..email..again");
            // Only registration and forgot password report an analytics event. Every purpose then
            // requests an image code before any email is sent.
            if (FuncType.isRegister(funcType)) {
                //注册验证码
                EventReporter.report(activity, "g_register_verification_code");
            } else if (FuncType.isForgotPassword(funcType)) {
                //找回密码验证码
                EventReporter.report(activity, "g_forgot_password_verification_code");
            }
            //发送图形验证码
            sendImageVerifyCode();
        } else if (v == nextButton) {
            // 下一步
            Logger.d(TAG, "call...btn..finish");
            verifyEmail();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key runs the same onBackClicked as the back view, but without the cancel
        // calls made to the bind and unbind listeners.
        onBackClicked();
        super.onBackPressed();
    }

    public final void setNextButtonEnabled(boolean enabled) {
        CommonUtils.setFancyButtonEnable(activity, nextButton, enabled);
    }
}
