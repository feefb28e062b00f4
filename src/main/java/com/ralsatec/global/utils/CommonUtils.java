/*
 * Static helpers that the screens and flows call directly, with one piece of state: the static
 * hideTourist flag. Most are thin wrappers for main-thread posting, meta-data, toasts, drawables
 * and the display of saved logins. The larger ones run whole flows. checkOrderStatus asks the
 * server about an order, and cacheAutoLogin and bindEmail start a login or bind and open a dialog
 * when needed. loginBind chains a third-party sign-in, the THIRD_BIND request and updates to
 * Global and the saved logins, and ends through endLoginBind, which finishes the activity.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.bean.LoginHistoryItem;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.constants.SdkKeys;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.StatusResult;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.httplibrary.ReflectCallback;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.manager.AccountLoginManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.EmailBindDialog;
import com.ralsatec.global.ui.dialog.IndexDialog;
import com.ralsatec.global.ui.dialog.RelationDialog;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the SDK's screens and flows.
 */
public class CommonUtils {
    /**
     * One handler on the main looper, shared by every post.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs the task now when on the main thread, else posts it to the main thread. */
    public static void runOnMainThread(Context context, Runnable task) {
        // The context is not used; the thread check alone decides. On the main thread the task
        // runs before this method returns, otherwise later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    /**
     * Asks the server (PAY_MORE_ORDER) whether a web pay order is paid: code 0 with status 1 is
     * paid; anything else, or no answer, is a failure with the server's message. With no order
     * there is nothing to ask: a failure with no message.
     */
    public static void checkOrderStatus(Context context, OrderResult order, final IStatusListener listener) {
        // Precondition: listener is non-null, since every path here ends in a call on it.
        if (order == null) {
            listener.onFailed(null);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        UserInfo2 user = Global.getInstance().getLoginResult();
        params.put("accessToken", user == null ? null : user.getAccessToken());
        params.put("hgOrderNum", order.getHgOrderNum());
        HttpClient.request(context, ServerRegistry.ApiEndpoint.PAY_MORE_ORDER.getFullUrl(), params,
                new ReflectCallback<StatusResult>(StatusResult.class) {
                    @Override
                    public void onSuccess(StatusResult result, boolean warning) {
                        // Example: code 0 with status 0 fails with the generic PAY_FAILED message;
                        // code 5 fails with the server's own msg, whatever the status.
                        if (result.getCode() == 0 && result.getStatus() == 1) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed(result.getCode() != 0 ? result.getMsg()
                                    : ErrorMessage.PAY_FAILED.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // A transport failure passes its message through unchanged.
                        listener.onFailed(msg);
                    }
                });
    }

    /** A string <meta-data> of the application, or null when absent. */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing key and a Bundle with no meta-data both give null.
            if (meta == null || !meta.containsKey(name)) {
                return null;
            }
            Object value = meta.get(name);
            // Non-string values come back as their string form, e.g. an integer 123 as "123".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is logged and also gives null.
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    /** Shows a toast on the main thread; an empty text shows nothing. */
    public static void showToast(final Context context, final CharSequence text, final int duration) {
        // A null context or empty text returns at once, on whatever thread called.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /** Enables the button, or disables and dims it. */
    public static void setFancyButtonEnable(Context context, FancyButton button, boolean enable) {
        if (button == null) {
            return;
        }
        button.setEnabled(enable);
        // Half alpha marks the disabled state, and enabling restores full opacity.
        button.setAlpha(enable ? 1f : 0.5f);
    }

    /** A rounded rectangle: a 1dp stroke of strokeColor around fillColor ("#RRGGBB" or "#AARRGGBB"), radius in dp. */
    public static Drawable createRoundDrawable(Context context, String strokeColor, String fillColor, float radius) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is converted from dp: radius 4 at density 3 gives 12 px.
        drawable.setCornerRadius(radius * density);
        // Color.parseColor throws IllegalArgumentException on a malformed colour string, for
        // either colour.
        drawable.setColor(Color.parseColor(fillColor));
        // The stroke is the density truncated to whole px, never below 1: 3 px at density 3, and 1
        // px at 0.75, where the cast gives 0.
        drawable.setStroke(Math.max(1, (int) density), Color.parseColor(strokeColor));
        return drawable;
    }

    /** The saved logins, newest first. */
    public static ArrayList<LoginHistoryItem> getHistoryUserList(Context context) {
        return LoginHistoryUtils.getHistoryList(context);
    }

    /**
     * HgActivity type 0 with a saved login: logs in again with it, with no dialog (the activity
     * then closes and reports); when that fails the login screen opens.
     */
    public static void cacheAutoLogin(final Activity activity, LoginHistoryItem user) {
        AccountLoginManager.loginWithHistory(activity, user, new OnResultListener() {
            @Override
            public void onResult(Intent data) {
                // Only failure opens IndexDialog. A missing state counts as failure through the -1
                // default.
                if (data.getIntExtra("state", -1) != 0) {
                    DialogLauncher.show(activity, IndexDialog.class,
                            DialogLauncher.newArgs().put("key_overlay", true));
                }
            }
        });
    }

    /** The shown name of a saved login: its account (email, account name) or else its name. */
    public static void setUserTypeName(Context context, TextView view, LoginHistoryItem item) {
        // Example: account "" with name "Ann" shows "Ann"; with both empty the suid is shown.
        String name = TextUtils.isEmpty(item.account) ? item.name : item.account;
        view.setText(TextUtils.isEmpty(name) ? item.suid : name);
    }

    /** The icon of the channel of a userType (guest, SUID and account share one). */
    public static void setUserTypeDrawable(ImageView view, int userType) {
        int icon;
        if (userType == ThirdChannel.GOOGLE.getValueInt()) {
            icon = R.drawable.hg_sdk_icon_google;
        } else if (userType == ThirdChannel.PLAY_GAME.getValueInt()) {
            icon = R.drawable.hg_sdk_icon_play_game;
        } else if (userType == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
            icon = R.drawable.hg_sdk_icon_email_login;
        } else {
            // Every other userType, guests and unknown values included, gets the SUID icon.
            icon = R.drawable.hg_sdk_icon_suid;
        }
        // The drawable id goes through ResUtils.id with the view's context before it is set.
        view.setImageResource(ResUtils.id(view.getContext(), icon));
    }

    /** Set once the account has a bound login: it is no guest any more. */
    public static boolean hideTourist = false;

    /**
     * This is the only setter, and nothing here resets the flag, so once set it stays true while
     * the class is loaded.
     */
    public static void setHideTourist() {
        hideTourist = true;
    }

    /** An email-login bind names the account after its email, as an email login does. */
    public static void emailSpecial(ThirdChannel channel, UserInfo2 user, LoginResult result) {
        // Precondition: result.getExtra() is non-null, because it is read in this check. Other
        // channels, or no "email" extra, leave both objects unchanged.
        if (channel == ThirdChannel.EMAIL_LOGIN && user != null && result != null && result.getExtra().get("email") != null) {
            String email = String.valueOf(result.getExtra().get("email"));
            result.setEmail(email);
            user.setUsername(email);
        }
    }

    /**
     * After a guest account is bound its saved guest login goes: a guest login would now give a
     * new guest, and the next save keeps the account under its bound channel.
     */
    public static void removeTouristCacheAfterBind(Context context, String suid) {
        for (LoginHistoryItem item : LoginHistoryUtils.getHistoryList(context)) {
            // A match needs both this suid and the guest login type.
            if (TextUtils.equals(item.suid, suid) && item.loginType == ThirdChannel.TOURIST.getValueInt()) {
                LoginHistoryUtils.removeLoginUser(context, suid);
            }
        }
    }

    /**
     * HgActivity type 13: binds a mail address to the logged-in account (EmailBindDialog tells
     * the listener). A guest links a login first and goes on to the mail from the bind tip.
     */
    public static void bindEmail(Activity activity, OnResultListener listener) {
        UserInfo2 user = Global.getInstance().getLoginResult();
        // Without a login the listener gets -2 and the activity finishes, with no dialog shown.
        if (user == null) {
            Global.getInstance().notifyResult(listener, -2, ErrorMessage.LOGIN_FIRST.getMessage(activity));
            activity.finish();
        } else if (user.getUserType() == ThirdChannel.TOURIST.getValueInt()) {
            // A guest goes to the bind chooser with bindEmailInterface as the next step. A bound
            // account goes straight to the mail bind, not forced.
            DialogLauncher.show(activity, RelationDialog.class, DialogLauncher.newArgs()
                    .put("key_overlay", true).put(SdkKeys.globalNextDialogName, SdkKeys.bindEmailInterface));
        } else {
            DialogLauncher.show(activity, EmailBindDialog.class, DialogLauncher.newArgs()
                    .put("key_overlay", true).put(SdkKeys.forceBindKey, false));
        }
    }

    /**
     * HgActivity type 4: signs in with the channel "third" and links that account to the logged-in
     * one (THIRD_BIND), with no screen of its own; the bind listener hears 0, -1 or -2.
     */
    public static void loginBind(final Activity activity, final int third) {
        final ThirdChannel channel = ThirdChannel.fromValue(third);
        final UserInfo2 user = Global.getInstance().getLoginResult();
        // Example: third 3 with no matching or supported channel ends with -2 and "unsupported
        // channel 3". A missing login is checked first and reports LOGIN_FIRST instead.
        if (user == null || channel == null || !channel.isSupport()) {
            endLoginBind(activity, -2, user == null ? ErrorMessage.LOGIN_FIRST.getMessage(activity) : "unsupported channel " + third, third);
            return;
        }
        ThirdController.loginThird(activity, channel, new OnLoginListener() {
            @Override
            public void onLoginSucceed(ThirdChannel ch, final LoginResult result) {
                // The third-party extras are sent as one JSON string, and the same string is
                // passed to updateLoginResult.
                final String extra = new JSONObject(result.getExtra()).toString();
                Map<String, Object> params = new HashMap<>();
                params.put("userType", third);
                params.put("accessToken", user.getAccessToken());
                params.put("cToken", result.getAccessToken());
                params.put("cUid", result.getOpenId());
                params.put("extra", extra);
                HttpClient.request(activity, ServerRegistry.ApiEndpoint.THIRD_BIND.getFullUrl(), params, new HttpCallback<UserInfo2>() {
                    @Override
                    public UserInfo2 getResponseResultObject() {
                        return new UserInfo2();
                    }

                    @Override
                    public void onSuccess(UserInfo2 data, boolean warning) {
                        // A reply with a non-zero code is treated as a failure and reaches
                        // endLoginBind with -2.
                        if (data.getCode() != 0) {
                            onFailure(data.getCode(), data.getMsg());
                            return;
                        }
                        // Order matters here. emailSpecial renames the user before it is stored,
                        // and the guest entry is removed before updateLoginUserCache saves the
                        // account again.
                        emailSpecial(channel, data, result);
                        data.setLoginResult(result);
                        Global.getInstance().updateLoginResult(data, extra);
                        setHideTourist();
                        removeTouristCacheAfterBind(activity, data.getSuid());
                        Global.getInstance().updateLoginUserCache();
                        endLoginBind(activity, 0, data.getMsg(), third);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        endLoginBind(activity, -2, msg, third);
                    }
                });
            }

            @Override
            public void onLoginCancel(ThirdChannel ch) {
                // A cancel reports -1 with no message.
                endLoginBind(activity, -1, null, third);
            }

            @Override
            public void onLoginFailed(ThirdChannel ch, String msg) {
                endLoginBind(activity, -2, msg, third);
            }
        });
    }

    private static void endLoginBind(Activity activity, int code, String msg, int channel) {
        // Save, notify, then finish: every outcome above ends here, so the activity closes only
        // after the result is stored and announced.
        Global.getInstance().saveBindResult(code, msg, channel);
        Global.getInstance().noticeBindResult();
        activity.finish();
    }
}
