/*
 * One process-wide object holds everything the SDK knows about the running game and its current
 * user. The game supplies its Context and Config, and the server's INIT answer is stored as a
 * LoginConfig that every isShow*, help and logout getter reads. Before the INIT answer arrives,
 * those getters return false or null. A login starts with resetForStartLogin, then the login
 * screens store a result, updateLoginUserCache saves it, and noticeLoginResult reports it. A bind
 * stores its outcome with saveBindResult and reports it later with noticeBindResult. Every report
 * passes through deliver, which logs it and hands it to the listener only when one is set; none of
 * this state is synchronized.
 */
package com.ralsatec.global.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsatec.global.Config;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.LoginHistoryItem;
import com.ralsatec.global.domain.LoginConfig;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.status.SdkStatus;
import com.ralsatec.global.status.StatusManager;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.LoginHistoryUtils;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's state for one game: its Config, the INIT answer (LoginConfig), the login result, and
 * the game's listeners with the notice* calls that reach them. Each listener gets an Intent with
 * "state" (0 = success) and "msg".
 */
public class Global {
    public static final String TAG = "hgsdk.Global";

    /**
     * Created eagerly, so getInstance never returns null and every caller shares the same fields.
     */
    private static final Global INSTANCE = new Global();

    /**
     * Only the application context is kept, so this long-lived object holds no reference to a
     * screen.
     */
    private Context appContext;
    private Config config;
    private LoginConfig loginConfig;

    /**
     * Read by noticeLoginResult and updateLoginUserCache, and null from resetForStartLogin until a
     * new login stores one.
     */
    private UserInfo2 loginResult;
    /** The result of the SDK's own login (e.g. email) before it becomes the login result. */
    private UserInfo2 ourLoginResult;
    private String preToken;
    private boolean loginClose;

    private OnResultListener loginListener;
    private OnResultListener payListener;
    private OnResultListener bindListener;
    private OnResultListener deleteAccountListener;
    private OnResultListener onBindEmailListener;
    private IStatusListener statusListener;

    /**
     * The starting value -1, which is also the reset value, reads as "cancelled", so a bind report
     * with no saved outcome tells the listener -1 with a null message.
     */
    private int bindCode = -1;
    private String bindMsg;
    private int bindChannel;

    private String userAgrUrl;
    private String privacyAgrUrl;
    private String ruleAgrUrl;
    /**
     * Stored as given, and getProtocolMap returns this same map instead of a copy.
     */
    private HashMap<String, Object> protocolMap;

    public static Global getInstance() {
        return INSTANCE;
    }

    // ---- game, config and INIT answer ----

    public void setContext(Context context) {
        // A null Context clears the stored one, which makes updateLoginUserCache do nothing.
        this.appContext = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return appContext;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public String getGameId() {
        // Every Config value is null until setConfig has run.
        return config == null ? null : config.getGameId();
    }

    public String getProjectId() {
        return config == null ? null : config.getProjectId();
    }

    public String getProductCode() {
        return config == null ? null : config.getProductCode();
    }

    public String getProductKey() {
        return config == null ? null : config.getProductKey();
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public void setLoginConfig(LoginConfig loginConfig) {
        this.loginConfig = loginConfig;
    }

    private static boolean on(int flag) {
        // Only exactly 1 turns a server flag on, so 0, 2 and -1 all count as off.
        return flag == 1;
    }

    public boolean isShowGp() {
        // Each login option stays hidden until the INIT answer has been stored, even when the
        // game's Config would allow it.
        return loginConfig != null && on(loginConfig.getGoogleLogin());
    }

    public boolean isShowPlayGame() {
        return loginConfig != null && on(loginConfig.getPlayGameLogin());
    }

    public boolean isShowFb() {
        return loginConfig != null && on(loginConfig.getFbLogin());
    }

    public boolean isShowTwitter() {
        return loginConfig != null && on(loginConfig.getTwitterLogin());
    }

    public boolean isShowLine() {
        return loginConfig != null && on(loginConfig.getLineLogin());
    }

    public boolean isShowHmsLogin() {
        return loginConfig != null && on(loginConfig.getHmsLogin());
    }

    public boolean isShowOPPOLogin() {
        return loginConfig != null && on(loginConfig.getOppoLogin());
    }

    public boolean isShowGameWith() {
        return loginConfig != null && on(loginConfig.getGameWithLogin());
    }

    public boolean isShowEmailLogin() {
        return loginConfig != null && on(loginConfig.getEmailLogin());
    }

    public boolean isShowUname() {
        return loginConfig != null && on(loginConfig.getUnameLogin());
    }

    public boolean isShowMailBindCenter() {
        return loginConfig != null && on(loginConfig.getShowMailBindCenter());
    }

    public boolean isEnableUnbind() {
        return loginConfig != null && on(loginConfig.getEnableUnbind());
    }

    public String getHelpTell() {
        // The help contact, help email, fan page and logout link are all null before the INIT
        // answer; passing null to DeviceInfo's open methods does nothing.
        return loginConfig == null ? null : loginConfig.getTellNumber();
    }

    public String getHelpEmail() {
        return loginConfig == null ? null : loginConfig.getEmail();
    }

    public String getFbFansPage() {
        return loginConfig == null ? null : loginConfig.getFacebook();
    }

    public String getLogoutUrl() {
        return loginConfig == null ? null : loginConfig.getLogoutUrl();
    }

    public String getUserAgrUrl() {
        return userAgrUrl;
    }

    public void setUserAgrUrl(String userAgrUrl) {
        this.userAgrUrl = userAgrUrl;
    }

    public String getPrivacyAgrUrl() {
        return privacyAgrUrl;
    }

    public void setPrivacyAgrUrl(String privacyAgrUrl) {
        this.privacyAgrUrl = privacyAgrUrl;
    }

    public String getRuleAgrUrl() {
        return ruleAgrUrl;
    }

    public void setRuleAgrUrl(String ruleAgrUrl) {
        this.ruleAgrUrl = ruleAgrUrl;
    }

    /** The agreement choices sent with an email registration; null when none. */
    public Map<String, Object> getProtocolMap() {
        return protocolMap;
    }

    public void setProtocolMap(HashMap<String, Object> protocolMap) {
        this.protocolMap = protocolMap;
    }

    // ---- login ----

    public UserInfo2 getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(UserInfo2 loginResult) {
        this.loginResult = loginResult;
    }

    /** A new login result from a bind, keeping the bind's extra JSON with it. */
    public void updateLoginResult(UserInfo2 userInfo, String extraJson) {
        if (userInfo != null) {
            // The extra JSON is written onto the UserInfo2 that is passed in, and a null user
            // clears the login result and drops the JSON.
            userInfo.setExtraInfo(extraJson);
        }
        this.loginResult = userInfo;
    }

    public UserInfo2 getOurLoginResult() {
        return ourLoginResult;
    }

    public Global setOurLoginResult(UserInfo2 userInfo) {
        // Returns this so that a call can be chained with the next step.
        this.ourLoginResult = userInfo;
        return this;
    }

    /** The token kept from the last login; "" clears it. */
    public void setPreToken(String preToken) {
        this.preToken = preToken;
    }

    public boolean isLoginClose() {
        return loginClose;
    }

    /** Set when the user closes a login screen without logging in. */
    public void setLoginClose(boolean loginClose) {
        this.loginClose = loginClose;
    }

    /**
     * Clears the login before a new login screen opens: the listener that hears of it, no login
     * result, not closed, START_LOGIN set.
     */
    public Global resetForStartLogin(Activity activity, OnResultListener listener) {
        // A null listener keeps the earlier one, so a second login opened without a listener still
        // reports to the first.
        if (listener != null) {
            loginListener = listener;
        }
        // Clearing the old result means noticeLoginResult reports code 5, "unknown", until the new
        // login stores a result.
        loginResult = null;
        loginClose = false;
        // The Activity is kept in a static field for other login code to use.
        ConstantUtils.sLoginContext = activity;
        StatusManager.getInstance().add(SdkStatus.START_LOGIN);
        return this;
    }

    /**
     * Saves the logged-in account at the top of the login history (keeping the account and
     * password a password login saved for it) and as the game's last suid.
     */
    public void updateLoginUserCache() {
        UserInfo2 user = loginResult;
        // Without a suid nothing is saved, because the history and the last-suid record are both
        // keyed by it.
        if (user == null || appContext == null || TextUtils.isEmpty(user.getSuid())) {
            return;
        }
        LoginHistoryItem item = null;
        // The loop does not stop at the first match, so if the history held the same suid twice,
        // the later entry is the one updated.
        for (LoginHistoryItem old : LoginHistoryUtils.getHistoryList(appContext)) {
            if (TextUtils.equals(old.suid, user.getSuid())) {
                item = old;
            }
        }
        // An account seen for the first time gets its loginType from the current userType, and an
        // account already in the history keeps its first loginType.
        if (item == null) {
            item = new LoginHistoryItem();
            item.suid = user.getSuid();
            item.loginType = user.getUserType();
        }
        // A user with no username is listed under the suid, so a username of "" and a suid of
        // "12345" give the name "12345".
        item.name = TextUtils.isEmpty(user.getUsername()) ? user.getSuid() : user.getUsername();
        item.userType = user.getUserType();
        LoginHistoryUtils.saveLoginUser(appContext, item);
        // Stored under the game id, which is null when setConfig has not run.
        ConfigUtil.saveLoginSuid(appContext, getGameId(), user.getSuid());
    }

    /** A password changed by an email reset, for the saved logins of that email. */
    public void updateEmailPassWord(Activity activity, String email, String pwd) {
        // The Activity serves only as the Context for the history store.
        LoginHistoryUtils.updatePassword(activity, email, pwd);
    }

    // ---- listeners ----

    public OnResultListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(OnResultListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setPayListener(OnResultListener payListener) {
        this.payListener = payListener;
    }

    public void setBindListener(OnResultListener bindListener) {
        this.bindListener = bindListener;
    }

    public void setOnDeleteAccountListener(OnResultListener deleteAccountListener) {
        this.deleteAccountListener = deleteAccountListener;
    }

    public OnResultListener getOnBindEmailListener() {
        return onBindEmailListener;
    }

    public void setOnBindEmailListener(OnResultListener onBindEmailListener) {
        this.onBindEmailListener = onBindEmailListener;
    }

    public IStatusListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(IStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /** Gives the listener, when there is one, "state" and "msg". */
    public void notifyResult(OnResultListener listener, int state, String msg) {
        Intent intent = new Intent();
        intent.putExtra("state", state);
        intent.putExtra("msg", msg);
        deliver(listener, intent);
    }

    private void deliver(OnResultListener listener, Intent intent) {
        // Every result is logged, even one that no listener will receive; a missing "state" extra
        // shows as -1.
        Logger.d(TAG, "result state=" + intent.getIntExtra("state", -1) + " msg=" + intent.getStringExtra("msg")
                + (listener == null ? " (no listener)" : ""));
        // With no listener set, the result goes nowhere beyond the log line.
        if (listener != null) {
            listener.onResult(intent);
        }
    }

    /** Tells the game's login listener of the login result: state 0, uid, token, userType. */
    public void noticeLoginResult() {
        UserInfo2 user = loginResult;
        if (user == null) {
            // A report with no stored result reaches the login listener as code 5 with the message
            // "unknown".
            noticeLoginResultWithoutSuccess(5, "unknown");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("state", 0);
        intent.putExtra("msg", "success");
        intent.putExtra("uid", user.getSuid());
        intent.putExtra("token", user.getAccessToken());
        intent.putExtra("userType", user.getUserType());
        // Sent to whichever login listener is set at this moment, not necessarily the one that
        // opened the login.
        noticeLoginResult(loginListener, intent);
    }

    public void noticeLoginResult(OnResultListener listener, Intent result) {
        deliver(listener, result);
    }

    public void noticeLoginResultWithoutSuccess(int code, String msg) {
        notifyResult(loginListener, code, msg);
    }

    /** Pay result: 1 paid (server told), 0 success, -1 cancelled, -2 failed; msg is the order or error. */
    public void noticePayResult(int code, String msg) {
        notifyResult(payListener, code, msg);
    }

    /** A purchase the server confirmed: state 0 with "orderNum", "amount" and "currency". */
    public void noticePaySuccess(String orderNum, double amount, String currency) {
        Intent intent = new Intent();
        intent.putExtra("state", 0);
        // The order number goes in "msg" as well as in "orderNum", which matches the msg that
        // noticePayResult uses for a success.
        intent.putExtra("msg", orderNum);
        intent.putExtra("orderNum", orderNum);
        intent.putExtra("amount", amount);
        intent.putExtra("currency", currency);
        deliver(payListener, intent);
    }

    /** Keeps a bind's outcome (0 bound, -1 cancelled, -2 failed) until the bind screen closes. */
    public void saveBindResult(int code, String msg, int channel) {
        // A new outcome replaces any earlier one that has not been reported, so only the last bind
        // of a screen is ever told.
        bindCode = code;
        bindMsg = msg;
        bindChannel = channel;
    }

    /** Tells the bind listener the saved outcome, with the channel as "third". */
    public void noticeBindResult() {
        Intent intent = new Intent();
        intent.putExtra("state", bindCode);
        intent.putExtra("msg", bindMsg);
        intent.putExtra("third", bindChannel);
        deliver(bindListener, intent);
        // The saved outcome is reset after delivery, so a second call with no new save reports -1,
        // a null message and channel 0.
        saveBindResult(-1, null, 0);
    }

    /** 0 when the account was deleted, -1 otherwise. */
    public void noticeOnDeleteAccountListener(int code) {
        // Every code other than 0 gets the message "not deleted"; for example, -2 also reports
        // "not deleted".
        notifyResult(deleteAccountListener, code, code == 0 ? "deleted" : "not deleted");
    }
}
