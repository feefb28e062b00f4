/*
 * Offers the logged-in user third-party and email logins to bind to the current account, then
 * shows a success or failure dialog. setupViews shows only channels whose Global show flag is on
 * and whose ThirdChannel reports support, and adds a custom scroll bar when more than four are
 * visible. A click starts that channel's login with this dialog as OnLoginListener; onLoginSucceed
 * hands the result to bindThirdAccount, which posts the bind request and on success updates the
 * global login state and pushes RelationTipDialog. isLoading, dismissRunnable and onResume
 * together clear the spinner when the user returns without a login callback.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.constants.SdkKeys;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.handler.dialog.func.EmailFuncType;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.email.EmailSendVerifyCodeDialog;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.widget.CustomHorizontalScrollView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for binding the current account to a third-party or email login.
 */
public class RelationDialog extends BaseDialog implements OnLoginListener {

    /**
     * Read from the type parameter and forwarded to follow-up dialogs; pay_layout sends closing
     * back to the payment flow, any other value to the default screen.
     */
    public String loginType;
    /**
     * Name of the dialog that led here; it is forwarded to RelationTipDialog, which uses it to
     * decide whether the email binding dialog opens next.
     */
    public String source;
    /**
     * Counted once in setupViews and compared against 4 to decide whether the scroll bar is shown.
     */
    public int loginWayCount;
    // Widget declarations
    public ImageView closeView;
    public LinearLayout googleLayout;
    public LinearLayout playGameLayout;
    public LinearLayout facebookLayout;
    public LinearLayout twitterLayout;
    public LinearLayout lineLayout;
    public LinearLayout hmsLayout;
    public LinearLayout oppoLayout;
    public LinearLayout gamewithLayout;
    public LinearLayout emailLoginLayout;
    // Whether a third-party login is currently loading
    public boolean isLoading = false;
    /**
     * Posted by onResume with a one-second delay and removed by each login callback, so the
     * spinner is dismissed by this path only when no callback arrives within that second.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    public RelationDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_relate;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back does not close the dialog when opened from the email binding source
        if (!SdkKeys.bindEmailDialog.equals(source)) {
            closeCurrentDialog();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == closeView) {
            closeCurrentDialog();
        } else if (v == facebookLayout) {
            // Each channel branch sets isLoading before the login starts so onResume can tell that
            // a login was in progress when the activity comes back.
            isLoading = true;
            showLoading();
            thirdLogin(ThirdChannel.FB);
        } else if (v == googleLayout) {
            isLoading = true;
            showLoading();
            thirdLogin(ThirdChannel.GOOGLE);
        } else if (v == playGameLayout) {
            isLoading = true;
            showLoading();
            thirdLogin(ThirdChannel.PLAY_GAME);
        } else if (v == twitterLayout) {
            isLoading = true;
            showLoading();
            thirdLogin(ThirdChannel.TWITTER);
        } else if (v == lineLayout) {
            isLoading = true;
            showLoading();
            thirdLogin(ThirdChannel.LINE);
        } else if (v == hmsLayout) {
            isLoading = true;
            showLoading();
            thirdLogin(ThirdChannel.HMS_LOGIN);
        } else if (v == oppoLayout) {
            isLoading = true;
            showLoading();
            thirdLogin(ThirdChannel.OPPO_LOGIN);
        } else if (v == gamewithLayout) {
            isLoading = true;
            showLoading();
            thirdLogin(ThirdChannel.GAMEWITH);
        } else if (v == emailLoginLayout) {
            // The email branch also raises the loading state; binding then continues in
            // EmailSendVerifyCodeDialog, which receives this dialog as its bind listener and the
            // BIND function type.
            isLoading = true;
            showLoading();
            // Open the email verification dialog for binding
            DialogLauncher.pushDialog(activity, EmailSendVerifyCodeDialog.class,
                    DialogLauncher.newParams()
                            .with("key_overlay", true)
                            .with("bind_listener", this)
                            .with("func_type", EmailFuncType.BIND), false);
        }
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        loginType = getParamOrDefault("type", "");
        source = getParamOrDefault(SdkKeys.globalNextDialogName, "");
    }

    @Override
    public void setupViews() {
        closeView = findTaggedView(R.id.img_close);
        closeView.setOnClickListener(this);
        // Hide the close button when opened from the email binding source
        if (SdkKeys.bindEmailDialog.equals(source)) {
            closeView.setVisibility(View.GONE);
        }
        TextView uidView = findTaggedView(R.id.txt_uid);
        UserInfo2 userInfo = Global.getInstance().getLoginResult();
        uidView.setText("UID: " + userInfo.getMaskedSuid() + ", "
                + getStringById(R.string.hg_sdk_select_mode_to_save));
        googleLayout = findTaggedView(R.id.layout_google);
        googleLayout.setOnClickListener(this);
        // Each option stays visible only when both its Global show flag and its channel's support
        // check pass; a hidden option still keeps its click listener.
        if (!Global.getInstance().isShowGp() || !ThirdChannel.GOOGLE.isSupport()) {
            googleLayout.setVisibility(View.GONE);
        }
        playGameLayout = findTaggedView(R.id.layout_play_game);
        playGameLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowPlayGame() || !ThirdChannel.PLAY_GAME.isSupport()) {
            playGameLayout.setVisibility(View.GONE);
        }
        facebookLayout = findTaggedView(R.id.layout_facebook);
        facebookLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowFb() || !ThirdChannel.FB.isSupport()) {
            facebookLayout.setVisibility(View.GONE);
        }
        twitterLayout = findTaggedView(R.id.layout_twitter);
        twitterLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowTwitter() || !ThirdChannel.TWITTER.isSupport()) {
            twitterLayout.setVisibility(View.GONE);
        }
        lineLayout = findTaggedView(R.id.layout_line);
        lineLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowLine() || !ThirdChannel.LINE.isSupport()) {
            lineLayout.setVisibility(View.GONE);
        }
        hmsLayout = findTaggedView(R.id.layout_hms);
        hmsLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowHmsLogin() || !ThirdChannel.HMS_LOGIN.isSupport()) {
            hmsLayout.setVisibility(View.GONE);
        }
        oppoLayout = findTaggedView(R.id.layout_oppo);
        oppoLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowOPPOLogin() || !ThirdChannel.OPPO_LOGIN.isSupport()) {
            oppoLayout.setVisibility(View.GONE);
        }
        gamewithLayout = findTaggedView(R.id.layout_gamewith);
        gamewithLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowGameWith() || !ThirdChannel.GAMEWITH.isSupport()) {
            gamewithLayout.setVisibility(View.GONE);
        }
        // Initialize email login button view
        emailLoginLayout = findTaggedView(R.id.layout_email_login);
        emailLoginLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowEmailLogin() || !ThirdChannel.EMAIL_LOGIN.isSupport()) {
            emailLoginLayout.setVisibility(View.GONE);
        }
        // Calculate the number of login options displayed
        LinearLayout llLoginWay = findTaggedView(R.id.ll_login_way);
        for (int i = 0; i < llLoginWay.getChildCount(); i++) {
            // Only children that are exactly VISIBLE are counted, so options set to INVISIBLE or
            // GONE are both left out.
            if (llLoginWay.getChildAt(i).getVisibility() == View.VISIBLE) {
                loginWayCount++;
            }
        }
        // Show the scroll bar only for more than 4 login options
        final FrameLayout flScrollBar = findTaggedView(R.id.fl_scroll_bar);
        if (loginWayCount > 4) {
            flScrollBar.setVisibility(View.VISIBLE);
        } else {
            flScrollBar.setVisibility(View.GONE);
        }
        final ImageView imgScrollBar = findTaggedView(R.id.img_scroll_bar);
        final ImageView backView = findTaggedView(R.id.backView);
        CustomHorizontalScrollView horizontalScrollLoginWay = findTaggedView(R.id.horizontal_scroll_login_way);
        horizontalScrollLoginWay.setOnScrollListener((scrollPosition, maxScroll) -> {
            if (flScrollBar.getVisibility() == View.VISIBLE) {
                // Set scroll bar's horizontal margin
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgScrollBar.getLayoutParams();
                FrameLayout.LayoutParams backViewParams = (FrameLayout.LayoutParams) backView.getLayoutParams();
                // The thumb's start margin travels across the track width minus the thumb width in
                // proportion to scroll progress; multiplying before dividing keeps integer
                // precision, e.g. a 200 px track, 50 px thumb and scroll 75 of 300 gives 150 * 75
                // / 300 = 37 px.
                int maxWidth = backViewParams.width - params.width;
                params.setMarginStart(maxWidth * scrollPosition / maxScroll);
                imgScrollBar.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // Calculate the width and height of the pop-up window
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(), getNarrowWidth());
        params.gravity = android.view.Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(params);
    }

    private void thirdLogin(ThirdChannel channel) {
        // Click to start login/binding
        ThirdController.loginThird(activity, channel, this);
    }

    /**
     * Used by both the close button and the back key: pay_layout returns to the payment flow,
     * anything else returns to the default screen.
     */
    public final void closeCurrentDialog() {
        if (loginType.equals("pay_layout")) {
            DialogLauncher.returnToPay(activity);
        } else {
            DialogLauncher.returnToDefault(activity);
        }
    }

    @Override
    public void onLoginSucceed(final ThirdChannel channel, final LoginResult loginResult) {
        isLoading = false;
        // Cancelling the pending dismissal keeps the spinner up while the bind request runs;
        // bindThirdAccount dismisses it once the server answers.
        handler.removeCallbacks(dismissRunnable);
        // The bind request pairs the SDK's current access token with the third-party login result.
        bindThirdAccount(channel, Global.getInstance().getLoginResult().getAccessToken(), loginResult);
    }

    @Override
    public void onLoginCancel(ThirdChannel channel) {
        isLoading = false;
        handler.removeCallbacks(dismissRunnable);
        // Cancel and failure end the loading state here because no request follows, unlike the
        // success path.
        dismissLoading();
        showToast(getStringById(R.string.hg_str_login_cancle));
    }

    @Override
    public void onLoginFailed(ThirdChannel channel, String message) {
        isLoading = false;
        handler.removeCallbacks(dismissRunnable);
        dismissLoading();
        showToast(message);
    }

    public final void bindThirdAccount(final ThirdChannel channel, String accessToken,
                                       final LoginResult loginResult) {
        // The channel's extra data is sent as a single JSON string; an entry that org.json rejects
        // is logged and skipped while the rest are still sent.
        final JSONObject extraJO = new JSONObject();
        // Collect the extra data returned by the third-party login
        for (Map.Entry<String, Object> entry : loginResult.getExtra().entrySet()) {
            try {
                extraJO.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        // userType is the channel's integer value, while cToken and cUid carry the third-party
        // access token and open id.
        params.put("userType", channel.getValueInt());
        params.put("accessToken", accessToken);
        params.put("cToken", loginResult.getAccessToken());
        params.put("cUid", loginResult.getOpenId());
        params.put("extra", extraJO.toString());
        HttpClient.request(activity, ServerRegistry.ApiEndpoint.THIRD_BIND.getFullUrl(), params,
                new HttpCallback<UserInfo2>() {
            @Override
            public UserInfo2 getResponseResultObject() {
                return new UserInfo2();
            }

            @Override
            public void onSuccess(final UserInfo2 userInfo, boolean warning) {
                // A response with a non-zero code is routed to onFailure, so the server's message
                // reaches the failure dialog the same way a transport error does.
                if (userInfo.getCode() != 0) {
                    onFailure(userInfo.getCode(), userInfo.getMsg());
                    return;
                }
                CommonUtils.emailSpecial(channel, userInfo, loginResult);
                userInfo.setLoginResult(loginResult);
                // The new user info, with the third-party result attached, replaces the global
                // login state before the cache is cleared and the tip is pushed, so the following
                // steps see the bound account.
                Global.getInstance().updateLoginResult(userInfo, extraJO.toString());
                dismissLoading();
                // After binding, clear caching
                ConfigUtil.clear(activity, Global.getInstance().getGameId());
                // Pop-up binding success
                DialogLauncher.pushDialog(activity, RelationTipDialog.class,
                        getParamsMap()
                                .with("key_overlay", true)
                                .with("type", loginType)
                                .with(SdkKeys.globalNextDialogName, source), true);
                // Hide guest login after binding
                CommonUtils.setHideTourist();
                // Uses the suid returned by the bind response to drop the matching guest cache.
                CommonUtils.removeTouristCacheAfterBind(activity, userInfo.getSuid());
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Loading is cleared first, then RelationFailedDialog receives the message and
                // type; it falls back to a generic bind error when the message is blank.
                dismissLoading();
                // Pop up binding failure
                DialogLauncher.showDialog(activity, RelationFailedDialog.class,
                        getParamsMap()
                                .with("key_overlay", true)
                                .with("error_msg", message)
                                .with("type", loginType));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the activity resumes while a login is still marked in progress, the flag is cleared
        // and the spinner's dismissal is scheduled one second later; a login callback arriving in
        // that second cancels it.
        if (isLoading) {
            isLoading = false;
            handler.postDelayed(dismissRunnable, 1000L);
        }
    }
}
