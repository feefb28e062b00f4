/*
 * Warns that the logged-in account is in the middle of cancellation, showing its SUID and the
 * cancellation time, and offers to switch account or continue login. The continue button stays
 * disabled until the checkbox is ticked. Continuing posts the session token with type 1 to
 * ACTION_LOGOUT; on code 0 the stored session's logout status is cleared and the flow goes on as
 * chosen by the nextStep parameter: the save-account dialog, reporting a finished login, the
 * forced email bind dialog, or closing all dialogs. Switching account either goes to the login
 * history dialog or restarts HgActivity, depending on the host activity.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.HgActivity;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.constants.SdkKeys;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.view.dialog.host.BackHandlingActivity;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/* 账号注销弹框 */
public class AccountCancellatingTipDialog extends BaseDialog {
    /**
     * Offers the choice of switching account or continuing login. Continuing sends the access
     * token to ACTION_LOGOUT with type 1. On code 0 it clears the logout status and resumes the
     * flow named by nextStep.
     */
    public LinearLayout imgClose;
    public FancyButton cancelButton;
    public FancyButton confirmButton;
    /**
     * Decides the dialog after a successful continue; the default empty value matches none of the
     * known keys, so all dialogs are simply closed.
     */
    public String nextStep;
    /**
     * Passed on as the next dialog name to the save-account or email bind dialog.
     */
    public String stepAfterNext;
    public UserInfo2 loginSession;

    public AccountCancellatingTipDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The close button is hidden in setupViews but keeps its listener, which closes only the
        // top dialog.
        if (v == imgClose) {
            // 关闭当前弹框
            DialogLauncher.dismissTop(activity);
        } else if (v == cancelButton) {
            // Inside a BackHandlingActivity host the login history dialog replaces this one in
            // switch-account mode; otherwise every dialog is closed and HgActivity is started with
            // type 10.
            if (activity instanceof BackHandlingActivity) {
                DialogLauncher.switchDialog(activity, LoginHistoryDialog.class, DialogLauncher.newParams().put("key_overlay", true).put("key_sdk_switch_account", true), true);
            } else {
                DialogLauncher.dismissAll(activity);
                HgActivity.startWithType(activity, 10);
            }
        } else if (v == confirmButton) {
            // Without a session token there is nothing to send, so the click does nothing.
            if (Global.getInstance().getLoginResult() == null) {
                return;
            }
            showLoading();
            Map<String, Object> params = new HashMap<>();
            params.put("accessToken", Global.getInstance().getLoginResult().getAccessToken());
            params.put("type", 1);
            HttpClient.request(getActivity(), ServerRegistry.ApiEndpoint.ACTION_LOGOUT.getFullUrl(), params, new HttpCallback<BaseResponse>() {
                @Override
                public BaseResponse getResponseResultObject() {
                    return new BaseResponse();
                }

                @Override
                public void onSuccess(BaseResponse response, boolean warning) {
                    dismissLoading();
                    // A non-zero code keeps the dialog open and shows the server message as a
                    // toast.
                    if (response.getCode() == 0) {
                        UserInfo2 userInfo = Global.getInstance().getLoginResult();

                        // The session is read again at reply time; if it is gone by then, every
                        // dialog is closed.
                        if (userInfo != null) {
                            userInfo.setLogoutStatus(false);
                            DataAnalyzeUtils.buriedPoint(activity, "g_close_account_finish", "2", "1", "success");
                            Global.getInstance().setLoginResult(userInfo);
                            // nextStep is compared against the keys in order: save-account dialog,
                            // finished login, then email bind dialog; any other value closes all
                            // dialogs.
                            if (nextStep.equals(SdkKeys.saveAccountDialog)) {
                                DialogLauncher.switchDialog(activity, SaveAccountDialog.class, DialogLauncher.newParams().put("key_overlay", true).put("suid", userInfo.getSuid()).put("accessToken", userInfo.getAccessToken()).put(SdkKeys.globalNextDialogName, stepAfterNext), true);
                            } else {
                                if (nextStep.equals(SdkKeys.loginSuccess)) {
                                    DialogLauncher.dismissAll(activity);
                                    // The finished login is reported through the login listener
                                    // with state 0, the SUID, token and user type, after the
                                    // cached login user is updated.
                                    Intent result = new Intent();
                                    result.putExtra("state", 0);
                                    result.putExtra("uid", userInfo.getSuid());
                                    result.putExtra("token", userInfo.getAccessToken());
                                    result.putExtra("userType", userInfo.getUserType());
                                    Global.getInstance().updateLoginUserCache();
                                    DataAnalyzeUtils.loginUserAccount(activity, "1", ThirdChannel.getLoginType(userInfo.getUserType()), "0", "1", "success");
                                    Global.getInstance().noticeLoginResult(Global.getInstance().getLoginListener(), result);
                                } else {
                                    if (nextStep.equals(SdkKeys.bindEmailDialog)) {
                                        // The email bind dialog is opened in forced mode and
                                        // receives stepAfterNext as its own next step.
                                        DialogLauncher.showDialog(activity, EmailBindDialog.class, DialogLauncher.newParams().put("key_overlay", true).put(SdkKeys.forceBindKey, true).put(SdkKeys.globalNextDialogName, stepAfterNext));
                                    } else {
                                        DialogLauncher.dismissAll(activity);
                                    }
                                }
                            }
                        } else {
                            DialogLauncher.dismissAll(activity);
                        }
                    } else {
                        CommonUtils.showToast(activity, response.getMsg(), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    dismissLoading();
                    // A transport failure only hides loading and shows the error text; the dialog
                    // stays open for a retry.
                    CommonUtils.showToast(activity, errorMessage, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        // Both step names default to empty strings, so later equals calls on them never see null.
        nextStep = getParamOrDefault(SdkKeys.globalNextDialogName, "");
        stepAfterNext = getParamOrDefault(SdkKeys.globalNextNextDialogName, "");
        loginSession = getParamOrDefault("global_login_result", null);
    }

    @Override
    public void setupViews() {
        // 隐藏关闭按钮
        imgClose = findTaggedView(R.id.img_close);
        imgClose.setVisibility(View.INVISIBLE);
        imgClose.setOnClickListener(this);

        // 标题，默认显示温馨提示
        TextView txtTitle = findTaggedView(R.id.txt_title);
        txtTitle.setText(getStringById(R.string.hg_str_reminder));

        LinearLayout contentLayout = findTaggedView(R.id.layout_content);
        // The cancellation creation time is taken as epoch milliseconds and formatted in the
        // device locale as year-month-day hour:minute.
        String logoutTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Global.getInstance().getLoginResult().getLogoutCreateTime()));
        TextView contentText = findTaggedView(R.id.txt_content_gravity_left_default);
        // The %uid and %time placeholders in the tip text are replaced with the session SUID and
        // the formatted time.
        contentText.setText(getStringById(R.string.hg_sdk_account_cancellating_tip).replaceAll("%uid", Global.getInstance().getLoginResult().getSuid()).replaceAll("%time", logoutTime));
        CheckBox checkBox = findTaggedView(R.id.check);
        checkBox.setVisibility(View.VISIBLE);
        // Ticking the checkbox is the only thing that enables the continue button, and unticking
        // disables it again.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateConfirmEnabled(buttonView, isChecked));

        // 底部按钮
        cancelButton = findTaggedView(R.id.btn_cancel);
        cancelButton.setText(getStringById(R.string.hg_str_change_account));
        cancelButton.setOnClickListener(this);
        confirmButton = findTaggedView(R.id.btn_confirm);
        confirmButton.setText(getStringById(R.string.hg_sdk_continue_login));
        // Starts disabled so the user must tick the checkbox before continuing login.
        CommonUtils.setFancyButtonEnable(activity, confirmButton, false);
        confirmButton.setOnClickListener(this);
    }

    private void updateConfirmEnabled(CompoundButton buttonView, boolean isChecked) {
        CommonUtils.setFancyButtonEnable(activity, confirmButton, isChecked);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // The root height is 1.077 times the narrow width, e.g. a narrow width of 520 px gives a
        // height of about 560 px, centered.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(getDialogWidth(), (int) (getNarrowWidth() * 1.077));
        layoutParam.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(layoutParam);
    }
}
