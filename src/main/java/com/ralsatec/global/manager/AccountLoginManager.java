/*
 * Runs every kind of login request against the server and, once the server accepts a user, carries
 * the login through to its end. Guest, SUID, account, email and third-party logins all post
 * through HttpClient and report to their listener through result. SUID, account and third-party
 * logins share request, which calls loginSucceed on code 0; guest login calls loginSucceed itself,
 * and email login leaves that call to its caller. loginSucceed shows the agreement dialog first
 * when one is needed, then finishLogin stores the user, updates the login history and either
 * leaves the report to the host activity or makes it here. The static pending fields carry an
 * email login's credentials from emailLogin to finishLogin.
 */
package com.ralsatec.global.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsatec.global.HgActivity;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.LoginHistoryItem;
import com.ralsatec.global.constants.SdkKeys;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.env.device.DeviceInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.GlobalSettings;
import com.ralsatec.global.httplibrary.ReflectCallback;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.status.SdkStatus;
import com.ralsatec.global.status.StatusManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.AccountCancellatingTipDialog;
import com.ralsatec.global.ui.dialog.MoreTouristDialog;
import com.ralsatec.global.ui.dialog.ProtocolNewDialog;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.LoginHistoryUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.view.dialog.LoginTipDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The login requests of every channel and what follows a login: the agreements the user still has
 * to accept (ProtocolNewDialog), then the user kept in Global and the login history, and the
 * dialogs closed so that HgActivity reports the login (its types 0, 6, 10 and 11); for the other
 * types the login is reported here. Each request tells its caller the outcome as an Intent with
 * "state" (0 = logged in) and "msg".
 */
public class AccountLoginManager {
    public static final String TAG = "hgsdk.AccountLoginManager";

    /** loginType of the SUID-password login (the SUID row of the account center). */
    public static final int LOGIN_TYPE_SUID = 6;
    /** loginType of the account-password login. */
    public static final int LOGIN_TYPE_ACCOUNT = 22;

    /** Account and password of the password login waiting for its completion. */
    private static String pendingSuid, pendingAccount, pendingPassword;

    // ---- the channels ----

    /**
     * Guest login of this device. A refusal shows the server's message in MoreTouristDialog (the
     * listener then gets no message).
     */
    public static void touristLogin(final Activity activity, final OnResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", DeviceInfo.getDeviceNumber(activity));
        HttpClient.post(activity, ServerRegistry.ApiEndpoint.TOURIST_LOGIN.getFullUrl(), params,
                new ReflectCallback<UserInfo2>(UserInfo2.class) {
                    @Override
                    public void onSuccess(UserInfo2 user, boolean warning) {
                        // Code 0 means the server accepted the login. The listener hears it before
                        // loginSucceed runs, so the listener's handler runs before any agreement
                        // dialog or history save.
                        if (user.getCode() == 0) {
                            result(listener, 0, user.getMsg());
                            loginSucceed(activity, user, ThirdChannel.TOURIST.getValueInt(), null, null);
                        } else {
                            // On refusal the listener gets only the code, with a null msg, and the
                            // overlay dialog shows the server's text instead.
                            result(listener, user.getCode(), null);
                            DialogLauncher.show(activity, MoreTouristDialog.class, DialogLauncher.newArgs()
                                    .put("key_overlay", true)
                                    .put("more_tourist", user.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // When the request itself fails, the HTTP client's own error code and
                        // message are passed on unchanged as state and msg.
                        result(listener, errorCode, msg);
                    }
                });
    }

    /**
     * Signs in with the channel, then logs in with its account (THIRD_LOGIN).
     */
    public static void thirdLogin(final Activity activity, final ThirdChannel channel, final OnResultListener listener) {
        ThirdController.loginThird(activity, channel, new OnLoginListener() {
            @Override
            public void onLoginSucceed(ThirdChannel ch, LoginResult result) {
                // These parameters come from the channel's own sign-in: the channel's int value as
                // userType, its access token and open id, and its extra map serialized as a JSON
                // string.
                Map<String, Object> params = new HashMap<>();
                params.put("userType", channel.getValueInt());
                params.put("cToken", result.getAccessToken());
                params.put("cUid", result.getOpenId());
                params.put("extra", new JSONObject(result.getExtra()).toString());
                // Account and password are null here, so finishLogin names the history row after
                // an earlier name or the SUID, unless pending email credentials match this SUID.
                request(activity, ServerRegistry.ApiEndpoint.THIRD_LOGIN, params, channel.getValueInt(),
                        null, null, listener);
            }

            @Override
            public void onLoginFailed(ThirdChannel ch, String message) {
                // State 5 marks a failed channel sign-in; the same state is used for unsupported
                // login types.
                result(listener, 5, message);
            }

            @Override
            public void onLoginCancel(ThirdChannel ch) {
                // State 4 with msg "close" marks a cancel by the user; loginFailed treats state 4
                // specially when the host reports the login.
                result(listener, 4, "close");
            }
        });
    }

    public static void suidLogin(Activity activity, String suid, String password, OnResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("suid", suid);
        params.put("password", password);
        // The SUID and password are passed on so that finishLogin saves them in the history row,
        // where loginWithHistory can replay them later.
        request(activity, ServerRegistry.ApiEndpoint.UN_NAME_LOGIN, params, LOGIN_TYPE_SUID, suid, password, listener);
    }

    public static void accountLogin(Activity activity, String account, String password, OnResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // Same as suidLogin, but the account name and password go to the account-password endpoint
        // and are saved under LOGIN_TYPE_ACCOUNT.
        request(activity, ServerRegistry.ApiEndpoint.ACCOUNT_PSD_LOGIN, params, LOGIN_TYPE_ACCOUNT, account, password, listener);
    }

    /**
     * Email login (EMAIL_LOGIN). It only logs the account in at the server: the user is kept as
     * Global's own login result for the email dialog's listener, which completes the login with
     * {@link #loginSucceed}.
     */
    public static void emailLogin(Activity activity, final String email, final String password, final OnResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        HttpClient.post(activity, ServerRegistry.ApiEndpoint.EMAIL_LOGIN.getFullUrl(), params,
                new ReflectCallback<UserInfo2>(UserInfo2.class) {
                    @Override
                    public void onSuccess(UserInfo2 user, boolean warning) {
                        // Only an accepted login is kept, but the listener gets the code and
                        // message either way.
                        if (user.getCode() == 0) {
                            // The user's name is replaced with the email that was typed in, so the
                            // kept user carries that account.
                            user.setUsername(email);
                            Global.getInstance().setOurLoginResult(user);
                            // Kept for finishLogin, which uses these values when it is called with
                            // a null account for this same SUID, and clears them on every
                            // completion.
                            pendingSuid = user.getSuid();
                            pendingAccount = email;
                            pendingPassword = password;
                        }
                        result(listener, user.getCode(), user.getMsg());
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        result(listener, errorCode, msg);
                    }
                });
    }

    /**
     * Logs in again with a saved login, through the channel it was made with.
     */
    public static void loginWithHistory(final Activity activity, final LoginHistoryItem item, final OnResultListener listener) {
        // The saved loginType picks the route: guest, SUID, account and email logins replay with
        // the stored credentials, and any other value is looked up as a third-party channel.
        if (item.loginType == ThirdChannel.TOURIST.getValueInt()) {
            touristLogin(activity, listener);
        } else if (item.loginType == LOGIN_TYPE_SUID) {
            suidLogin(activity, item.account, item.password, listener);
        } else if (item.loginType == LOGIN_TYPE_ACCOUNT) {
            accountLogin(activity, item.account, item.password, listener);
        } else if (item.loginType == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
            // Email login does not complete by itself, so this wrapper calls loginSucceed on state
            // 0 with the user that emailLogin kept in Global, then passes the result on.
            emailLogin(activity, item.account, item.password, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    if (data.getIntExtra("state", -1) == 0) {
                        // Account and password are null here on purpose; finishLogin takes them
                        // from the pending fields that emailLogin set, matched by SUID.
                        loginSucceed(activity, Global.getInstance().getOurLoginResult(), item.loginType, null, null);
                    }
                    listener.onResult(data);
                }
            });
        } else {
            // fromValue can return null for an unknown value. That case, and a channel that is not
            // supported, fail with state 5 without attempting a sign-in.
            ThirdChannel channel = ThirdChannel.fromValue(item.loginType);
            if (channel != null && channel.isSupport()) {
                thirdLogin(activity, channel, listener);
            } else {
                result(listener, 5, "unsupported login type " + item.loginType);
            }
        }
    }

    /**
     * HgActivity type 3: login with a third-party channel, with no login screen.
     */
    public static void loginWithThird(final Activity activity, int third) {
        ThirdChannel channel = ThirdChannel.fromValue(third);
        // An unknown or unsupported channel goes straight to loginFailed with state 5, so the game
        // still hears a result.
        if (channel == null || !channel.isSupport()) {
            loginFailed(activity, 5, "unsupported login type " + third);
            return;
        }
        thirdLogin(activity, channel, new OnResultListener() {
            @Override
            public void onResult(Intent data) {
                int state = data.getIntExtra("state", -1);
                // Only failures are handled here; on state 0, request has already called
                // loginSucceed, which reports the login.
                if (state != 0) {
                    loginFailed(activity, state, data.getStringExtra("msg"));
                }
            }
        });
    }

    /**
     * HgActivity type 5 (switch account to a channel): the server registers a channel account at
     * its first login, so this is the same login.
     */
    public static void registerWithThird(Activity activity, int third) {
        loginWithThird(activity, third);
    }

    /**
     * ProtocolsGoogleDialog's "K_THIRD": login with that channel.
     */
    public static void loginWithThirdType(Activity activity, int thirdType) {
        loginWithThird(activity, thirdType);
    }

    // ---- after the server's answer ----

    private static void request(final Activity activity, ServerRegistry.ApiEndpoint endpoint, Map<String, Object> params,
                                final int loginType, final String account, final String password,
                                final OnResultListener listener) {
        // The listener hears the code and message first. Then, on code 0 only, loginSucceed runs
        // with the credentials the caller passed, which are null for third-party logins.
        HttpClient.post(activity, endpoint.getFullUrl(), params, new ReflectCallback<UserInfo2>(UserInfo2.class) {
            @Override
            public void onSuccess(UserInfo2 user, boolean warning) {
                result(listener, user.getCode(), user.getMsg());
                if (user.getCode() == 0) {
                    loginSucceed(activity, user, loginType, account, password);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                result(listener, errorCode, msg);
            }
        });
    }

    /**
     * A user the server logged in: the agreements first, when it has some to accept.
     */
    public static void loginSucceed(final Activity activity, final UserInfo2 user, final int loginType,
                                    final String account, final String password) {
        // A null user is ignored: nothing is stored and nothing is reported.
        if (user == null) {
            return;
        }
        // finishLogin runs only from the dialog's onSuccess, and onFailed does nothing, so a
        // declined agreement leaves the login unfinished and nothing stored.
        if (user.getAgreementList() != null && user.getAgreementList().needsAgreement()) {
            DialogLauncher.show(activity, ProtocolNewDialog.class, DialogLauncher.newArgs()
                    .put("key_overlay", true)
                    .put("protocol_items", user.getAgreementList())
                    .put("k_callback", new IStatusListener() {
                        @Override
                        public void onSuccess() {
                            finishLogin(activity, user, loginType, account, password);
                        }

                        @Override
                        public void onFailed(String msg) {
                        }
                    }));
            // The return stops finishLogin from also running at once while the agreement dialog is
            // open.
            return;
        }
        finishLogin(activity, user, loginType, account, password);
    }

    public static void finishLogin(Activity activity, UserInfo2 user, int loginType, String account, String password) {
        Logger.d(TAG, "login suid=" + user.getSuid() + " loginType=" + loginType);
        // A null account with the SUID that emailLogin stored means this call completes that email
        // login, so its email and password go into the history row.
        if (account == null && TextUtils.equals(pendingSuid, user.getSuid())) {
            account = pendingAccount;
            password = pendingPassword;
        }
        // Cleared on every completion, whatever the path, so these values can attach to a later
        // login only if emailLogin sets them again.
        pendingSuid = pendingAccount = pendingPassword = null;
        Global.getInstance().setLoginResult(user);
        Global.getInstance().setPreToken(user.getAccessToken());

        // Reuses the saved row with the same SUID, so fields not set below keep their old values;
        // if several rows match, the last one wins.
        LoginHistoryItem item = new LoginHistoryItem();
        for (LoginHistoryItem old : LoginHistoryUtils.getHistoryList(activity)) {
            if (TextUtils.equals(old.suid, user.getSuid())) {
                item = old;
            }
        }
        item.suid = user.getSuid();
        // The name is the account when one is given, else the row's earlier name, else the SUID.
        // For example, a first third-party login of SUID "123" with no account saves the name
        // "123".
        item.name = TextUtils.isEmpty(account) ? (TextUtils.isEmpty(item.name) ? user.getSuid() : item.name) : account;
        item.userType = user.getUserType();
        item.loginType = loginType;
        // Account and password are overwritten only when supplied, so a third-party relogin keeps
        // credentials saved earlier for that SUID.
        if (account != null) {
            item.account = account;
            item.password = password;
        }
        LoginHistoryUtils.saveLoginUser(activity, item);
        ConfigUtil.saveLoginSuid(activity, Global.getInstance().getGameId(), user.getSuid());

        if (user.isLogoutStatus()) {
            // The account is being deleted: its notice lets the player cancel that and goes on to
            // the login result (reported here, or by the host when it closes), or switch account.
            DialogLauncher.show(activity, AccountCancellatingTipDialog.class, DialogLauncher.newArgs()
                    .put("key_overlay", true)
                    .put(SdkKeys.globalNextDialogName, hostReportsLogin(activity) ? "" : SdkKeys.loginSuccess));
            return;
        }
        // When the host does not report the login, the START_LOGIN flag is cleared and the result
        // is sent from here. It goes through LoginTipDialog unless the login is silent or the tip
        // was already shown; in that case the tip flag is cleared and Global notifies the game
        // directly.
        if (!hostReportsLogin(activity)) {
            StatusManager.getInstance().remove(SdkStatus.START_LOGIN);
            if (!GlobalSettings.getInstance().isSilentLogin() && !StatusManager.getInstance().has(SdkStatus.SHOW_LOGIN_TIP)) {
                new LoginTipDialog().show();
            } else {
                StatusManager.getInstance().remove(SdkStatus.SHOW_LOGIN_TIP);
                Global.getInstance().noticeLoginResult();
            }
        }
        // This runs on every path except the deletion notice, which returns early and stays open.
        DialogLauncher.closeAll(activity);
    }

    /**
     * A login without a login screen (HgActivity types 3, 5, 7, 9) that failed: the game hears
     * the code and the host closes.
     */
    public static void loginFailed(Activity activity, int code, String msg) {
        // Outside the reporting host types, the game hears the failure code here. Inside them,
        // only a cancel (state 4) is recorded, as a login close, and other failures are left to
        // the host.
        if (!hostReportsLogin(activity)) {
            StatusManager.getInstance().remove(SdkStatus.START_LOGIN);
            Global.getInstance().noticeLoginResultWithoutSuccess(code, msg);
        } else if (code == 4) {
            Global.getInstance().setLoginClose(true);
        }
        DialogLauncher.closeAll(activity);
    }

    /**
     * HgActivity reports the login itself when it closes for types 0, 6, 10 and 11.
     */
    public static boolean hostReportsLogin(Activity activity) {
        // Any activity other than HgActivity counts as not reporting, so the login result is
        // always sent from this class for it.
        if (!(activity instanceof HgActivity)) {
            return false;
        }
        int type = ((HgActivity) activity).type;
        return type == 0 || type == 6 || type == 10 || type == 11;
    }

    private static void result(OnResultListener listener, int state, String msg) {
        // With a null listener the result is dropped. Otherwise the Intent's msg may be null, as
        // the guest refusal shows.
        if (listener != null) {
            Intent intent = new Intent();
            intent.putExtra("state", state);
            intent.putExtra("msg", msg);
            listener.onResult(intent);
        }
    }
}
