/*
 * Runs a two-step mail flow on the logged-in account: first it requests a code for an address,
 * then it sends the address with that code. The mode comes from boundMail. While an address is
 * bound, the confirm button unbinds it; after an unbind, the same dialog switches to bind mode.
 * All three server calls go through request, which needs a login result and runs the next step
 * only on code 0. After a bind, nextStep and forceBind choose where the flow goes.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.SdkKeys;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.ui.dialog.manger.NormalBaseDialog;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a mail address to the logged-in account: a code is sent to the address (EMAIL_VERIFY) and
 * the address is bound with it (EMAIL_BIND). Opened with the bound address under
 * SdkKeys.mailAddressKey, it first unbinds that address the same way (EMAIL_UNBIND) and then offers
 * to bind another. A forced bind (SdkKeys.forceBindKey) cannot be closed. A bind is reported to the
 * game's bind-email listener, and the flow goes on as SdkKeys.globalNextDialogName says.
 */
public class EmailBindDialog extends NormalBaseDialog {
    public ImageView closeView;
    public TextView titleText;
    public EditText mailEdit;
    public EditText codeEdit;
    public TextView sendCodeText;
    public FancyButton confirmButton;
    /**
     * The three fields below are read in setParams and default to false, "" and "".
     */
    public boolean forceBind;
    public String boundMail;
    public String nextStep;

    public EmailBindDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_email_bind;
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        forceBind = getParamOrDefault(SdkKeys.forceBindKey, Boolean.FALSE);
        boundMail = getParamOrDefault(SdkKeys.mailAddressKey, "");
        nextStep = getParamOrDefault(SdkKeys.globalNextDialogName, "");
    }

    @Override
    public void setupViews() {
        closeView = findTaggedView(R.id.img_close);
        closeView.setOnClickListener(this);
        // In a forced bind the close icon is hidden, and onBackPressed ignores the back key as
        // well, so only a bind leaves the dialog.
        if (forceBind) {
            closeView.setVisibility(View.GONE);
        }
        titleText = findTaggedView(R.id.txt_title);
        mailEdit = findTaggedView(R.id.et_mail);
        codeEdit = findTaggedView(R.id.et_code);
        sendCodeText = findTaggedView(R.id.txt_send_code);
        sendCodeText.setOnClickListener(this);
        confirmButton = findTaggedView(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        showMode();
    }

    /** Unbind mode while an address is bound, bind mode otherwise. */
    private void showMode() {
        // In unbind mode the bound address is shown and locked, so both the code request and the
        // unbind use that address.
        boolean unbind = !TextUtils.isEmpty(boundMail);
        String title = getStringById(unbind ? R.string.hg_str_email_unbind : R.string.hg_str_email_bind);
        titleText.setText(title);
        confirmButton.setText(title);
        mailEdit.setText(unbind ? boundMail : "");
        mailEdit.setEnabled(!unbind);
        codeEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == closeView) {
            // Closing reports state -1 to the game before the dialog closes.
            reportBindEmail(-1, null);
            onCloseClicked();
        } else if (v == sendCodeText) {
            sendCode();
        } else if (v == confirmButton) {
            submit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!forceBind) {
            reportBindEmail(-1, null);
            onBackClicked();
        }
    }

    /** Back on the account center, the center asks again for the binds this dialog may have changed. */
    @Override
    public void onBackClicked() {
        super.onBackClicked();
        if (DialogLauncher.peekLive(activity) instanceof AlreadyRelatedDialog) {
            ((AlreadyRelatedDialog) DialogLauncher.peekLive(activity)).queryBindInfo(Global.getInstance().getLoginResult().getAccessToken());
        }
    }

    private void sendCode() {
        String mail = mailEdit.getText().toString().trim();
        // The same address check runs again on submit, because the field can change between
        // sending the code and confirming.
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            showToast(getStringById(R.string.hg_str_mail_invalid));
            return;
        }
        // No code is sent with the verify request; the toast appears only when the server answers
        // with code 0.
        request(ServerRegistry.ApiEndpoint.EMAIL_VERIFY, mail, null,
                () -> showToast(getStringById(R.string.hg_str_mail_code_sent)));
    }

    private void submit() {
        final String mail = mailEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            showToast(getStringById(R.string.hg_str_mail_invalid));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(getStringById(R.string.hg_str_mail_enter_code));
            return;
        }
        // With no bound address this binds the typed one; otherwise it unbinds boundMail.
        if (TextUtils.isEmpty(boundMail)) {
            request(ServerRegistry.ApiEndpoint.EMAIL_BIND, mail, code, () -> onBound(mail));
        } else {
            request(ServerRegistry.ApiEndpoint.EMAIL_UNBIND, mail, code, this::onUnbound);
        }
    }

    /**
     * Sends the account's token, the address and the code (when given); onOk runs on code 0, any
     * other answer shows its message.
     */
    private void request(ServerRegistry.ApiEndpoint endpoint, String mail, String code, final Runnable onOk) {
        UserInfo2 user = Global.getInstance().getLoginResult();
        // Without a login result, nothing is sent and no spinner is shown.
        if (user == null) {
            showToast(getStringById(R.string.hg_str_mail_login_first));
            return;
        }
        // Both callbacks hide the spinner before doing anything else.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", user.getAccessToken());
        params.put(SdkKeys.mailAddressKey, mail);
        params.put(SdkKeys.mailVerifyCode, code);
        HttpClient.request(activity, endpoint.getFullUrl(), params, new HttpCallback<BaseResponse>() {
            @Override
            public BaseResponse getResponseResultObject() {
                return new BaseResponse();
            }

            @Override
            public void onSuccess(BaseResponse response, boolean warning) {
                dismissLoading();
                // Only code 0 counts as success; the warning flag is ignored.
                if (response.getCode() == 0) {
                    onOk.run();
                } else {
                    showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                dismissLoading();
                showToast(message);
            }
        });
    }

    private void onUnbound() {
        // The shared login result is updated first. Clearing boundMail then makes showMode switch
        // to bind mode, so the field unlocks for a new address.
        Global.getInstance().getLoginResult().setMailBindStatus(0);
        showToast(getStringById(R.string.hg_str_unbind_success));
        boundMail = "";
        showMode();
    }

    private void onBound(String mail) {
        UserInfo2 user = Global.getInstance().getLoginResult();
        // Marks the account as mail-bound on the shared login result before the game is told.
        user.setMailBindStatus(1);
        showToast(getStringById(R.string.hg_str_mail_bind_success));
        reportBindEmail(0, mail);
        // There are three exits. The save-account step opens SaveAccountDialog with the account's
        // suid and token. A forced bind, or any other next step, dismisses every dialog. Otherwise
        // the dialog steps back to the previous one.
        if (SdkKeys.saveAccountDialog.equals(nextStep)) {
            DialogLauncher.switchDialog(activity, SaveAccountDialog.class, DialogLauncher.newParams()
                    .with("key_overlay", true).with("suid", user.getSuid()).with("accessToken", user.getAccessToken()), true);
        } else if (forceBind || !TextUtils.isEmpty(nextStep)) {
            // A forced bind ends the login flow it interrupted: the host reports the login.
            DialogLauncher.dismissAll(activity);
        } else {
            onBackClicked();
        }
    }

    /** Tells the game's bind-email listener: state 0 bound (msg is the address), -1 closed unbound. */
    private void reportBindEmail(int state, String msg) {
        // The game's bind-email listener is looked up at each call, so the current one is used.
        Global.getInstance().notifyResult(Global.getInstance().getOnBindEmailListener(), state, msg);
    }
}
