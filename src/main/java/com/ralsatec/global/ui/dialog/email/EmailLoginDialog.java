/*
 * Runs the email login screen. It collects an address and password, keeps the confirm button
 * enabled only while both are non-blank, and sends a login through AccountLoginManager.emailLogin.
 * The outcome goes to the OnLoginListener from readArguments. The register and forgot-password
 * links push EmailSendVerifyCodeDialog with this dialog as the result listener. onRet later
 * receives credentials from that flow and logs in with them. Registration needs the agreement
 * list: it is prefetched when the dialog shows, fetched again on click if still missing, and shown
 * through ProtocolNewDialog when it has entries.
 */
package com.ralsatec.global.ui.dialog.email;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.domain.AgreementList;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.handler.dialog.func.EmailFuncType;
import com.ralsatec.global.httplibrary.ReflectCallback;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.manager.AccountLoginManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.ProtocolNewDialog;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EmailLoginDialog extends BaseDialog implements IResultListener {

    public OnLoginListener loginListener;

    public LinearLayout backLayout;
    public LinearLayout closeLayout;
    public EditText addressInput;
    public EditText passwordInput;
    public ImageView passwordToggleIcon;
    /**
     * False means the password is masked. This matches the closed-eye icon and password input type
     * set in setupViews.
     */
    public AtomicBoolean passwordVisible = new AtomicBoolean(false);
    public FancyButton confirmButton;
    public TextView forgetPasswordText;
    public TextView registerText;

    /**
     * Stays null until a fetch returns code 0. onRegisterClicked treats null as "fetch first".
     */
    public AgreementList agreementInfo;

    public EmailLoginDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void trackShowAfter() {
        super.trackShowAfter();
        // A prefetch with no listener. A failure is only logged and leaves agreementInfo null, so
        // a later register click retries it.
        fetchRegisterAgreement(null);
    }

    public final void togglePasswordVisibility(ImageView toggleView, EditText input, AtomicBoolean flag) {
        boolean show;
        // The icon and input type follow the state being entered: currently visible becomes masked
        // with the closed eye, and masked becomes visible with the open eye.
        if (flag.get()) {
            toggleView.setImageResource(R.drawable.hg_sdk_icon_eye_close);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            show = false;
        } else {
            toggleView.setImageResource(R.drawable.hg_sdk_icon_eye_open);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            show = true;
        }
        flag.set(show);
        // Changing the input type can move the cursor, so it is put back at the end of any
        // existing text.
        if (!TextUtils.isEmpty(input.getText())) {
            input.setSelection(input.getText().length());
        }
    }

    public final void checkProtocolThenRegister() {
        // Expects agreementInfo to be non-null, which both callers ensure. If the protocol dialog
        // fails, nothing happens and the user stays on this screen.
        if (agreementInfo.hasAgreements()) {
            DialogLauncher.showDialog(activity, ProtocolNewDialog.class, DialogLauncher.newArgs()
                    .put("key_overlay", true)
                    .put("protocol_items", agreementInfo)
                    .put("func_type", EmailFuncType.REGISTER)
                    .put("k_callback", new IStatusListener() {
                        @Override
                        public void onSuccess() {
                            showVerifyCodeDialog();
                        }

                        @Override
                        public void onFailed(String msg) {

                        }
                    }));
        } else {
            showVerifyCodeDialog();
        }
    }

    public final void showVerifyCodeDialog() {
        // This dialog is passed as register_listener, so the registered credentials return through
        // onRet.
        DialogLauncher.pushDialog(activity, EmailSendVerifyCodeDialog.class, DialogLauncher.newArgs()
                .put("register_listener", this)
                .put("key_overlay", true)
                .put("func_type", EmailFuncType.REGISTER), false);
    }

    public final void setConfirmEnabled(boolean enabled) {
        CommonUtils.setFancyButtonEnable(activity, confirmButton, enabled);
    }

    public final void doEmailLogin() {
        String address = addressInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // Without a login listener, the button does nothing at all, not even show loading.
        if (loginListener != null) {
            showLoading();
            AccountLoginManager.emailLogin(activity, address, password, new OnResultListener() {
                @Override
                public void onResult(Intent result) {
                    dismissLoading();
                    // A missing state reads as -1. Only 0 or 3 count as success. For example,
                    // state 1 shows the returned msg as a toast.
                    int state = result.getIntExtra("state", -1);

                    if (state == 0 || state == 3) {
                        Logger.d("EmailLoginDialog", "email...login...onSuccess...");
                        LoginResult loginResult = new LoginResult(ThirdChannel.EMAIL_LOGIN);
                        UserInfo2 userInfo = Global.getInstance().getOurLoginResult();
                        // The user data comes from Global, not from the result intent. If it is
                        // absent, the event is only logged, and the dialog stays open without
                        // calling the listener.
                        if (userInfo != null) {
                            loginResult.putExtra("login_result", userInfo);
                            // The dialog is closed before the listener hears of the success.
                            onBackClicked();
                            loginListener.onLoginSucceed(ThirdChannel.EMAIL_LOGIN, loginResult);
                        } else {
                            Logger.d("EmailLoginDialog", "email...login...onSuccess...loginResult...is...null");
                        }
                    } else {
                        String msg = result.getStringExtra("msg");
                        Logger.d("EmailLoginDialog", "email...login..." + msg);
                        CommonUtils.showToast(activity, msg, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    public final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String address = addressInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            // Both fields share this watcher, so an edit to either one re-evaluates the button. A
            // password of only spaces trims to empty and keeps it disabled.
            setConfirmEnabled(!TextUtils.isEmpty(address) && !TextUtils.isEmpty(password));
        }
    };

    public final void onRegisterClicked() {
        // Registration is gated on the agreement list, which may still be missing if the prefetch
        // failed or has not returned.
        if (agreementInfo != null) {
            checkProtocolThenRegister();
        } else {
            showLoading();
            fetchRegisterAgreement(new IStatusListener() {
                @Override
                public void onSuccess() {
                    dismissLoading();
                    checkProtocolThenRegister();
                }

                @Override
                public void onFailed(String errMsg) {
                    dismissLoading();
                    CommonUtils.showToast(activity, errMsg, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    public final void fetchRegisterAgreement(final IStatusListener listener) {
        String url = ServerRegistry.ApiEndpoint.EMAIL_REGISTER_AGREEMENT.getFullUrl();
        // The agreement request carries no parameters.
        HashMap<String, Object> params = new HashMap<>();
        HttpClient.request(activity, url, params, new ReflectCallback<AgreementList>(AgreementList.class) {
            @Override
            public void onSuccess(AgreementList result, boolean warning) {
                Logger.d("EmailLoginDialog", "EMAIL_REGISTER_AGREEMENT.onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());
                // Only code 0 replaces agreementInfo. Other codes leave the earlier value,
                // possibly null, in place.
                if (result.getCode() == 0) {
                    agreementInfo = result;
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    if (listener != null) {
                        // Server-side errors and transport errors share the "code:<n> msg:<text>"
                        // format, so callers can show them directly.
                        listener.onFailed("code:" + result.getCode() + " msg:" + result.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String err) {
                Logger.d("EmailLoginDialog", "EMAIL_REGISTER_AGREEMENT.onFailure...statusCode:" + statusCode + "..err:" + err);
                if (listener != null) {
                    listener.onFailed("code:" + statusCode + " msg:" + err);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_email_login;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Close and back both count as a cancelled email login before the dialog is dismissed.
        if (v == closeLayout || v == backLayout) {
            if (loginListener != null) {
                loginListener.onLoginCancel(ThirdChannel.EMAIL_LOGIN);
            }
            onBackClicked();
        } else if (v == registerText) {
            // The global protocol map is cleared so the register flow starts without earlier
            // protocol choices.
            Global.getInstance().setProtocolMap(null);
            onRegisterClicked();
        } else if (v == forgetPasswordText) {
            // Same verification dialog as registration, but this one is registered as
            // forgot_pwd_listener with the FORGOT_PWD type. Its reply also arrives in onRet.
            DialogLauncher.pushDialog(activity, EmailSendVerifyCodeDialog.class, DialogLauncher.newArgs()
                    .put("forgot_pwd_listener", this)
                    .put("key_overlay", true)
                    .put("func_type", EmailFuncType.FORGOT_PWD), false);
        } else if (v == confirmButton) {
            doEmailLogin();
        } else if (v == passwordToggleIcon) {
            togglePasswordVisibility(passwordToggleIcon, passwordInput, passwordVisible);
        }
    }

    @Override
    public void onRet(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                // address and password arrive joined by a marker
                String[] parts = result.split("split_string");
                // Text like "A" + marker + "B" fills both fields. A password containing the marker
                // gives three parts and leaves the fields unchanged. Login is still attempted with
                // whatever the fields then hold.
                if (parts.length == 2) {
                    addressInput.setText(parts[0]);
                    passwordInput.setText(parts[1]);
                }
                doEmailLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(View layoutView) {
        // The content fills the window, and the window itself is then stretched to full width and
        // height.
        setContentView(layoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void readArguments(Map<String, Object> argData) {
        super.readArguments(argData);
        loginListener = getParam("login_listener");
    }

    @Override
    public void setupViews() {
        backLayout = findTaggedView(R.id.img_email_login_back);
        backLayout.setOnClickListener(this);
        closeLayout = findTaggedView(R.id.img_email_login_close);
        closeLayout.setOnClickListener(this);
        confirmButton = findTaggedView(R.id.btn_account_confirm);
        confirmButton.setOnClickListener(this);
        // The button starts disabled because both fields start empty, and the watcher enables it
        // later.
        setConfirmEnabled(false);
        passwordInput = findTaggedView(R.id.et_email_login_psd);
        passwordInput.addTextChangedListener(inputWatcher);
        addressInput = findTaggedView(R.id.et_email_login_address);
        addressInput.addTextChangedListener(inputWatcher);
        forgetPasswordText = findTaggedView(R.id.t_email_login_forget_psd);
        forgetPasswordText.setOnClickListener(this);
        registerText = findTaggedView(R.id.t_email_login_register);
        registerText.setOnClickListener(this);
        passwordToggleIcon = findTaggedView(R.id.iv_psd_display);
        passwordToggleIcon.setOnClickListener(this);
        passwordToggleIcon.setImageResource(R.drawable.hg_sdk_icon_eye_close);
        // The password starts masked, consistent with passwordVisible being false.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // The root layout is sized from getDialogWidth and getNarrowWidth and centred inside its
        // frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(params);
    }


}
