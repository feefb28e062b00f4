/*
 * Full-screen dialog that lets the logged-in account set a new password. setupViews binds the
 * views and fills the account field from stored config for the current game id. A tap on the
 * modify button checks both password fields locally and requires them to match; only then does it
 * pass the first one to SDKManager.setAccountPassword. The result callback closes the dialog on
 * state 0 and otherwise only logs the returned message, so the dialog stays open for another try.
 * Back press and the back image both go through onBackClicked.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.TextHelper;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

/**
 * 修改登录密码
 */
public class ModifySuidPsd extends BaseDialog {
    public EditText suidText;
    public EditText passwordFirst;
    public EditText passwordSecond;
    public FancyButton modifyButton;

    public ImageView imgBack;

    public ModifySuidPsd(Activity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_modify_psd_second;
    }

    @Override
    public void onBackPressed() {
        // Runs the dialog's own close path through onBackClicked before the platform back
        // handling.
        onBackClicked();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == this.imgBack) {
            onBackClicked();
            return;
        }
        // Each field must be non-empty, at least 8 characters long and pass
        // TextHelper.isAlphaNumeric. For example, "abc12345" passes, while "abc1234" has 7
        // characters and is rejected. Both fields show the same toast on failure, and the match
        // check runs only after both pass.
        if (view == modifyButton) {
            String psd1 = passwordFirst.getText().toString();
            if (TextUtils.isEmpty(psd1) || psd1.length() < 8 || !TextHelper.isAlphaNumeric(psd1)) {
                Toast.makeText(activity, ErrorMessage.LOGIN_ENTER_PASSWORD.getMessage(activity), Toast.LENGTH_LONG).show();
                return;
            }
            String psd2 = passwordSecond.getText().toString();
            if (TextUtils.isEmpty(psd2) || psd2.length() < 8 || !TextHelper.isAlphaNumeric(psd2)) {
                Toast.makeText(activity, ErrorMessage.LOGIN_ENTER_PASSWORD.getMessage(activity), Toast.LENGTH_LONG).show();
                return;
            }
            if (psd1.equals(psd2)) {
                SDKManager.setAccountPassword(activity, psd1, new OnResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        // A missing "state" extra reads as -2, so only an explicit 0 counts as
                        // success; any other value keeps the dialog open.
                        if (data.getIntExtra("state", -2) == 0) {
                            Logger.d("hgsdk", "account bind success");
                            Toast.makeText(activityForToast(ModifySuidPsd.this),
                                    ModifySuidPsd.this.getStringById(
                                            ResUtils.id(activityFor(ModifySuidPsd.this), R.string.hg_str_suid_modify_psd_success)),
                                    Toast.LENGTH_LONG).show();
                            closeDialog(ModifySuidPsd.this);
                        } else {
                            Logger.d("hgsdk", "setAccountPassword:" + data.getStringExtra("msg"));
                        }

                    }
                });
            } else {
                Toast.makeText(activity, ErrorMessage.LOGIN_PASSWORD_NOT_SAME.getMessage(activity), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    @Override
    public void setContentView(View v) {
        // Calls the two-argument overload so this override does not call itself, then stretches
        // the window to fill the screen, centred.
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);
    }

    @Override
    public void setupViews() {
        imgBack = findTaggedView(R.id.img_back);
        imgBack.setOnClickListener(this);
        this.suidText = findTaggedView(R.id.tv_suid);
        // Pre-fills the account field with the suid stored for the current game id.
        this.suidText.setText(ConfigUtil.getLoginSuid(activity, Global.getInstance().getGameId()));
        this.passwordFirst = (EditText) findViewById(R.id.et_psd_first);
        this.passwordSecond = (EditText) findViewById(R.id.et_psd_second);
        this.modifyButton = (FancyButton) findViewById(R.id.btn_modify_psd);
        this.modifyButton.setOnClickListener(this);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // Width is the standard dialog width and height is derived from the narrow width: a narrow
        // width of 600 gives (int)(600 * 1.077) = 646 pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.getDialogWidth(), (int) (this.getNarrowWidth() * 1.077));
        layoutParams.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(layoutParams);
    }
    /**
     * These static accessors give the anonymous result callback the outer dialog's activity and
     * close path.
     */
    private static Activity activityFor(ModifySuidPsd dialog) {
        return dialog.activity;}

    private static void closeDialog(ModifySuidPsd dialog) {
        dialog.onBackClicked();
    }
    private static Activity activityForToast(ModifySuidPsd dialog) {
        return dialog.activity;}
}
