/*
 * Shows an image code and asks the user to type it back before an email code is sent. setParams
 * takes the image code and a result listener. setupViews draws the code, lets a tap on the image
 * fetch a new one, and enables confirm only at exactly four characters. Confirm compares the typed
 * text with the current image code locally and, on a match, passes it to the listener and leaves
 * the dialog.
 */
package com.ralsatec.global.ui.dialog.email;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.httplibrary.ReflectCallback;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.module.account.email.response.ImageCodeResult;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.UiUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;

public class ImgVerityCodeDialog extends BaseDialog {

    private static final String TAG = "hgsdk.email.img.verify";

    public EditText codeInput;
    public FancyButton confirmButton;
    public VerificationCodeView codeView;
    public String imageCode;
    public Handler handler = new Handler();
    public LinearLayout backLayout;

    /**
     * Receives the typed code on a successful confirm; in EmailSendVerifyCodeDialog this listener
     * starts the email send.
     */
    public IResultListener resultListener;

    public ImgVerityCodeDialog(Activity activity) {
        super(activity);
    }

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
        return R.layout.hg_sdk_dialog_email_img_verify_code;
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        // Both values come from the args pushed by EmailSendVerifyCodeDialog: the image code under
        // image_verify_code and the listener under listener.
        this.imageCode = getParam("image_verify_code");
        this.resultListener = getParam("listener");
    }

    public final void setConfirmButtonEnabled(boolean enabled) {
        CommonUtils.setFancyButtonEnable(activity, confirmButton, enabled);
    }

    @Override
    public void setupViews() {
        codeView = findTaggedView(R.id.email_img_verify_code);
        // An empty or missing image code skips setNetCode and setvCode, so codeView is left as the
        // layout created it.
        if (!TextUtils.isEmpty(imageCode)) {
            codeView.setNetCode(true);
            codeView.setvCode(imageCode);
        }
        // 点击图片刷新图形验证码
        codeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestImageCode();
            }
        });
        codeInput = findTaggedView(R.id.et_img_verCode);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                // Confirm is enabled only at exactly four characters, so "12345" or "123" keeps it
                // disabled. The text here is not trimmed, unlike the copy compared in onClick.
                setConfirmButtonEnabled(!TextUtils.isEmpty(code) && code.length() == 4);
            }
        });
        confirmButton = findTaggedView(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        setConfirmButtonEnabled(false);
        backLayout = findTaggedView(R.id.img_email_verify_back);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();

        // The root layout is 100 narrower than getDialogWidth(), getNarrowWidth() high, and
        // centred in the full-screen window.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth() - 100, getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(params);
    }

    /**
     * On result code 0 this replaces imageCode and the drawn code, so a later confirm compares
     * against the newest code. Otherwise a toast shows the code and message, and the old code
     * stays the one to match.
     */
    public final void requestImageCode() {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        String url = ServerRegistry.ApiEndpoint.EMAIL_SEND_IMAGE_VERIFY_CODE.getFullUrl();
        HttpClient.request(activity, url, params, new ReflectCallback<ImageCodeResult>(ImageCodeResult.class) {
            @Override
            public void onSuccess(ImageCodeResult result, boolean warning) {
                dismissLoading();

                Logger.d(TAG, "sendEmailVerifyCode.onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());

                if (result.getCode() == 0) {
                    imageCode = result.getImageCode();
                    codeView.setvCode(imageCode);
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back only logs here and then falls through to onBackClicked below, without calling the
        // listener.
        if (v == backLayout) {
            Logger.d(TAG, "call...back");
        } else if (v == confirmButton) {
            // 确定
            final String code = codeInput.getText().toString().trim();
            UiUtils.hideKeyboard(activity, codeInput.findFocus());
            // The comparison is exact and case-sensitive through String.equals. A mismatch shows
            // an error toast and returns, keeping the dialog open for another try.
            if (!code.equals(imageCode)) {
                // 图形验证码错误
                CommonUtils.showToast(activity, activity.getString(ResUtils.id(activity, R.string.hg_str_email_imgcode_verify_error)), Toast.LENGTH_SHORT);
                return;
            }
            // Without a listener a correct code is accepted, but the dialog stays open.
            if (resultListener == null) {
                return;
            }
            resultListener.onRet(code);
        } else {
            // Clicks on any other view return before onBackClicked, so only back and a successful
            // confirm close the dialog.
            return;
        }

        onBackClicked();
    }
}
