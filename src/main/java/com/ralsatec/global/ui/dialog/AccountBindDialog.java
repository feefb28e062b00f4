/*
 * Shows the current account's SUID and lets the player set or change a password, or bind a Google,
 * Facebook, Twitter or LINE account to it. After the dialog is shown it asks the server which
 * channels are already bound and disables their labels. Clicking a channel starts that channel's
 * login through ThirdController with this dialog as the listener; a successful login is sent to
 * the bind endpoint together with the session access token. The waitingThirdLogin flag,
 * dismissLoadingTask and onResume cooperate so the loading indicator does not stay up if the user
 * returns without a login callback. Each outcome is recorded through saveBindResult.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.AccountBindInfo;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.TextHelper;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnLoginListener, so the three login callbacks below are the only way a
 * third-party channel login result comes back into the bind flow.
 */
public class AccountBindDialog extends BaseDialog implements OnLoginListener {
    public EditText suidText;
    public EditText passwordEdit;
    public FancyButton confirmButton;
    public FancyButton modifyPsdButton;
    public LinearLayout imgBack;
    public TextView facebookText;
    public TextView googleText;
    public TextView twitterText;
    public TextView lineText;
    public LinearLayout dividerLayout;
    public LinearLayout bindLayout;
    /**
     * Set by setupViews when at least one channel label stays visible; when still false the
     * divider and the whole bind section are hidden.
     */
    public boolean hasThirdChannel = false;

    /**
     * True from a channel click until a login callback arrives or the dialog resumes; onResume
     * uses it to tell that the user came back from the external login screen.
     */
    public boolean waitingThirdLogin = false;
    /**
     * Posted with a delay from onResume and removed by every login callback, so it only hides the
     * loading indicator when no callback arrived within that delay.
     */
    public Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    public AccountBindDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void trackShowAfter() {
        super.trackShowAfter();
        // The bind status query needs the session token, so it is skipped when no login result
        // exists.
        if (Global.getInstance().getLoginResult() != null) {
            queryBindStatus(Global.getInstance().getLoginResult().getAccessToken());
        }
    }

    /**
     * Shows loading, posts the token to QUERY_BIND and, on success, marks each channel whose flag
     * is 1 as already related. Labels are only ever disabled here, never re-enabled.
     */
    public final void queryBindStatus(String accessToken) {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        HttpClient.request(activity, ServerRegistry.ApiEndpoint.QUERY_BIND.getFullUrl(), params, new HttpCallback<AccountBindInfo>() {
            @Override
            public AccountBindInfo getResponseResultObject() {
                return new AccountBindInfo();
            }

            @Override
            public void onSuccess(AccountBindInfo response, boolean warning) {
                dismissLoading();

                // Only a flag equal to 1 counts as bound; any other value leaves the label
                // clickable.
                if (response.getGoogleBind() == 1) {
                    googleText.setText(getStringById(R.string.hg_str_already_rela));
                    googleText.setEnabled(false);
                }
                if (response.getFbBind() == 1) {
                    facebookText.setText(getStringById(R.string.hg_str_already_rela));
                    facebookText.setEnabled(false);
                }

                if (response.getTwitterBind() == 1) {
                    twitterText.setText(getStringById(R.string.hg_str_already_rela));
                    twitterText.setEnabled(false);
                }
                if (response.getLineBind() == 1) {
                    lineText.setText(getStringById(R.string.hg_str_already_rela));
                    lineText.setEnabled(false);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failed query only hides the loading indicator, so all channel labels stay in
                // their current state.
                dismissLoading();
            }
        });
    }

    /**
     * Copies the login result's extra map into a JSON string and posts it with the channel type,
     * the session token and the channel's own token and open id to THIRD_BIND. The loading
     * indicator shown at the channel click stays up until this request ends.
     */
    public final void bindThirdAccount(int userType, String accessToken, final LoginResult result) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : result.getExtra().entrySet()) {
            try {
                // An entry that JSONObject rejects is skipped and the remaining entries are still
                // sent.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userType", userType);
        params.put("accessToken", accessToken);
        params.put("cToken", result.getAccessToken());
        params.put("cUid", result.getOpenId());
        params.put("extra", jsonObject.toString());
        HttpClient.request(activity, ServerRegistry.ApiEndpoint.THIRD_BIND.getFullUrl(), params, new HttpCallback<UserInfo2>() {
            @Override
            public UserInfo2 getResponseResultObject() {
                return new UserInfo2();
            }

            @Override
            public void onSuccess(UserInfo2 response, boolean warning) {
                // A reply with a non-zero code is handled like a transport failure, so the user
                // sees the failure dialog and the result is saved as -2.
                if (response.getCode() != 0) {
                    onFailure(response.getCode(), response.getMsg());
                    return;
                }
                // The returned user info is joined with the channel login result before it
                // replaces the stored session, together with the same extra JSON that was sent.
                response.setLoginResult(result);
                Global.getInstance().updateLoginResult(response, jsonObject.toString());
                dismissLoading();
                // 绑定成功后弹出关联成功
                ConfigUtil.clear(activity, Global.getInstance().getGameId());
                DialogLauncher
                        .switchDialog(
                                activity,
                                RelationTipDialog.class,
                                getParamsMap().put("key_overlay", true),
                                true
                        );
                // Re-queries with the token from the updated session so the newly bound channel
                // label is disabled.
                queryBindStatus(Global.getInstance().getLoginResult().getAccessToken());
                // Saved result codes in this class: 0 for success, -1 for a cancelled channel
                // login, -2 for any failure.
                Global.getInstance().saveBindResult(0, response.getMsg(), userType);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                dismissLoading();
                // 绑定失败弹框提示
                DialogLauncher
                        .showDialog(
                                activity,
                                RelationFailedDialog.class,
                                getParamsMap().put("key_overlay", true).put("error_msg", errorMessage)
                        );
                // The bind failure is saved under the same channel type that was sent in the
                // request.
                Global.getInstance().saveBindResult(-2, errorMessage, userType);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_account_bind;
    }

    @Override
    public void onBackPressed() {
        // Runs the back-click handling before the default back behaviour.
        onBackClicked();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Stays null for the back and password buttons, so only the four channel labels reach the
        // login start at the end.
        ThirdChannel thirdChannel = null;
        if (view == imgBack) {
            onBackClicked();
        } else if (view == confirmButton || view == modifyPsdButton) {
            // Both buttons take the same path: the password in the field is validated and sent to
            // SDKManager.setAccountPassword.
            String password = passwordEdit.getText().toString();
            // 进行密码合法性校验
            if (!TextHelper.isValidPassword(password)) {
                Toast.makeText(activity, ErrorMessage.LOGIN_ENTER_PASSWORD.getString(activity), Toast.LENGTH_LONG).show();
                return;
            }

            showLoading();
            // 调用SDK修改密码接口
            SDKManager.setAccountPassword(activity, password, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    dismissLoading();
                    // A missing state extra reads as -2 and takes the failure branch.
                    int state = data.getIntExtra("state", -2);
                    if (state == 0) {
                        // 回调开发者的调用成功
                        Logger.d("hgsdk", "account bind success");
                        // On success the field is masked and locked, and only the modify button
                        // remains visible.
                        passwordEdit.setText("********");
                        passwordEdit.setEnabled(false);
                        confirmButton.setVisibility(View.INVISIBLE);
                        modifyPsdButton.setVisibility(View.VISIBLE);

                        Toast.makeText(activity,
                                AccountBindDialog.this.getStringById(ResUtils.id(activity, R.string.hg_str_suid_set_psd_success)),
                                Toast.LENGTH_LONG).show();
                        if (Global.getInstance().getStatusListener() != null) {
                            Global.getInstance().getStatusListener().onSuccess();
                        }
                        // Closes every dialog after notifying the status listener, then saves the
                        // outcome with the fixed type 22.
                        DialogLauncher.dismissAll(activity);
                        //  保存状态
                        Global.getInstance().saveBindResult(0, null, 22);
                    } else {
                        // 回开发者调用失败
                        String msg = data.getStringExtra("msg");
                        // The failure message from the result intent is passed to the status
                        // listener, which may be absent.
                        if (Global.getInstance().getStatusListener() != null) {
                            Global.getInstance().getStatusListener().onFailed(msg);
                        }
                        Logger.d("hgsdk", "setAccountPassword:" + msg);
                        //  保存状态
                        Global.getInstance().saveBindResult(-2, msg, 22);
                    }
                }
            });
        } else if (view == googleText) {
            thirdChannel = ThirdChannel.GOOGLE;
        } else if (view == facebookText) {
            thirdChannel = ThirdChannel.FB;
        } else if (view == twitterText) {
            thirdChannel = ThirdChannel.TWITTER;
        } else if (view == lineText) {
            thirdChannel = ThirdChannel.LINE;
        }

        if (thirdChannel != null) {
            // The flag is set before the external login starts so that onResume, which runs when
            // the user returns, can tell a login was pending.
            waitingThirdLogin = true;
            showLoading();
            ThirdController.loginThird(activity, thirdChannel, this);
        }
    }

    @Override
    public void onLoginCancel(ThirdChannel thirdChannel) {
        waitingThirdLogin = false;
        // Removes a dismiss task possibly posted by onResume, so a late callback does not leave a
        // second dismissal pending.
        handler.removeCallbacks(dismissLoadingTask);
        dismissLoading();
        showToast(getStringById(R.string.hg_str_login_cancle));
        //  保存状态
        Global.getInstance().saveBindResult(-1, null, thirdChannel.getValueInt());
    }

    @Override
    public void onLoginFailed(ThirdChannel thirdChannel, String message) {
        waitingThirdLogin = false;
        handler.removeCallbacks(dismissLoadingTask);
        dismissLoading();
        showToast(message);
        //  保存状态
        Global.getInstance().saveBindResult(-2, message, thirdChannel.getValueInt());
    }

    @Override
    public void onLoginSucceed(ThirdChannel thirdChannel, LoginResult loginResult) {
        waitingThirdLogin = false;
        // Loading is not dismissed here: it stays up during the bind request and bindThirdAccount
        // hides it.
        handler.removeCallbacks(dismissLoadingTask);
        bindThirdAccount(thirdChannel.getValueInt(), Global.getInstance().getLoginResult().getAccessToken(), loginResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the dialog while a login is still pending clears the flag and hides loading
        // after 1000 ms unless a login callback arrives first and removes the task.
        if (waitingThirdLogin) {
            waitingThirdLogin = false;
            handler.postDelayed(dismissLoadingTask, 1000);
        }
    }

    @Override
    public void setContentView(View view) {
        // Both the content view and the window are stretched to fill the screen, with the window
        // centered.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @Override
    public void setupViews() {
        imgBack = findTaggedView(R.id.img_back);
        suidText = findTaggedView(R.id.tv_suid);
        passwordEdit = findTaggedView(R.id.et_psd);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        confirmButton = (FancyButton) findViewById(R.id.btn_confirm);
        modifyPsdButton = (FancyButton) findViewById(R.id.btn_modify_psd);

        imgBack.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        modifyPsdButton.setOnClickListener(this);

        // 显示当前账户suid
        suidText.setText(ConfigUtil.getLoginSuid(activity, Global.getInstance().getGameId()));

        // Reads the password status from the current login result, so the dialog expects a
        // logged-in session here; status 1 shows the modify button instead of the confirm button.
        if (Global.getInstance().getLoginResult().getPwdStatus() == 1) {
            // 已经设置密码
            confirmButton.setVisibility(View.INVISIBLE);
            modifyPsdButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            modifyPsdButton.setVisibility(View.INVISIBLE);
        }

        googleText = (TextView) findViewById(R.id.txt_bind_google);
        // A channel gets a click listener only when the global config shows it and the channel
        // reports support; otherwise its label is removed from the layout.
        if (Global.getInstance().isShowGp() && ThirdChannel.GOOGLE.isSupport()) {
            hasThirdChannel = true;
            googleText.setOnClickListener(this);
        } else {
            googleText.setVisibility(View.GONE);
        }

        facebookText = (TextView) findViewById(R.id.txt_bind_facebook);
        if (Global.getInstance().isShowFb() && ThirdChannel.FB.isSupport()) {
            hasThirdChannel = true;
            facebookText.setOnClickListener(this);
        } else {
            facebookText.setVisibility(View.GONE);
        }

        twitterText = (TextView) findViewById(R.id.txt_bind_twitter);
        if (Global.getInstance().isShowTwitter() && ThirdChannel.TWITTER.isSupport()) {
            hasThirdChannel = true;
            twitterText.setOnClickListener(this);
        } else {
            twitterText.setVisibility(View.GONE);
        }

        lineText = (TextView) findViewById(R.id.txt_bind_line);
        if (Global.getInstance().isShowLine() && ThirdChannel.LINE.isSupport()) {
            hasThirdChannel = true;
            lineText.setOnClickListener(this);
        } else {
            lineText.setVisibility(View.GONE);
        }

        dividerLayout = (LinearLayout) findViewById(R.id.llyt_divider);
        bindLayout = findTaggedView(R.id.llyt_bind);
        // With no channel available, the divider and the bind section are hidden so only the
        // password part remains.
        if (!hasThirdChannel) {
            dividerLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // The root height is 1.2 times the narrow width, e.g. a narrow width of 500 px gives a 600
        // px tall dialog, centered.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getDialogWidth(), (int) (getNarrowWidth() * 1.2));
        layoutParams.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(layoutParams);
    }

}
