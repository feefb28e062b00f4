/*
 * Hosts the SDK's login, binding and payment flows in one activity, whose content is chosen by the
 * integer "type" extra. Static starters build the intent and launch it on the main thread, posting
 * to the main looper when called from another thread. onCreate maps the type to a dialog via
 * DialogLauncher, a page via PageStackManager, or a call into AccountLoginManager or CommonUtils.
 * Results, permissions, new intents, pause and resume are forwarded to DialogLauncher,
 * ThirdController and PageStackManager in turn. onDestroy tears those three down, then reports the
 * login or bind outcome to Global according to the type.
 */
package com.ralsatec.global;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.EventTracker;
import com.ralsatec.global.bean.LoginHistoryItem;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.GlobalSettings;
import com.ralsatec.global.manager.AccountLoginManager;
import com.ralsatec.global.status.SdkStatus;
import com.ralsatec.global.status.StatusManager;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.ui.dialog.AccountBindDialog;
import com.ralsatec.global.ui.dialog.AccountPsdLogin;
import com.ralsatec.global.ui.dialog.AlreadyRelatedDialog;
import com.ralsatec.global.ui.dialog.IndexDialog;
import com.ralsatec.global.ui.dialog.LoginHistoryDialog;
import com.ralsatec.global.ui.dialog.SuidPsdLogin;
import com.ralsatec.global.ui.dialog.XsollaIndexDialog;
import com.ralsatec.global.ui.layout.PayIndexLayout;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.LoginHistoryUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.view.dialog.LoginTipDialog;
import com.ralsatec.global.view.dialog.host.BackHandlingActivity;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.pay.callback.page.PageStackManager;

import java.util.ArrayList;

public class HgActivity extends BaseActivity implements BackHandlingActivity {
    /**
     * Static flag shared by all instances and not assigned in this class; it is read only for type
     * 7, where it becomes the dialog's "isLogin" argument.
     */
    public static boolean isLoginFlow;

    /**
     * Types 10 and 6 first call DataAnalyzeUtils.mCSessionPlus with false. Every type then
     * launches with no "data" extra.
     */
    public static void startWithType(Context context, int type) {
        if (type == 10 || type == 6) {
            DataAnalyzeUtils.mCSessionPlus(context, false);
        }
        startWithData(context, type, null);
    }

    /**
     * Adds the "third" extra that onCreate reads for types 3, 4 and 5; only type 5 calls
     * mCSessionPlus here.
     */
    public static void startWithThird(final Context context, final int type, final int third) {
        if (type == 5) {
            DataAnalyzeUtils.mCSessionPlus(context, false);
        }
        Runnable launch = new Runnable() {
            public void run() {
                Intent intent = new Intent(context, HgActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("third", third);
                context.startActivity(intent);
            }
        };
        // Runs the launch at once when already on the main thread; otherwise it posts to the
        // context's main looper, so startActivity is always called from the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            launch.run();
        } else {
            new Handler(context.getMainLooper()).post(launch);
        }
    }

    /**
     * The "data" extra is left out when null, so onCreate's getParcelableExtra returns null and
     * the dialogs receive null as "data".
     */
    public static void startWithData(final Context context, final int type, final Parcelable data) {
        Runnable launch = new Runnable() {
            public void run() {
                Intent intent = new Intent(context, HgActivity.class);
                intent.putExtra("type", type);
                if (data != null) {
                    intent.putExtra("data", data);
                }
                context.startActivity(intent);
            }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
            launch.run();
        } else {
            new Handler(context.getMainLooper()).post(launch);
        }
    }

    /**
     * Also carries "isOut" and "cpUid", which onCreate reads only for type 12.
     */
    public static void startWithExtras(final Context context, final int type, final Parcelable data, final String cpUid, final boolean isOut) {
        Runnable launch = new Runnable() {
            public void run() {
                Intent intent = new Intent(context, HgActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("isOut", isOut);
                intent.putExtra("cpUid", cpUid);
                if (data != null) {
                    intent.putExtra("data", data);
                }
                context.startActivity(intent);
            }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
            launch.run();
        } else {
            new Handler(context.getMainLooper()).post(launch);
        }
    }

    /**
     * Set from the "type" extra in onCreate; onDestroy switches on it again to choose what to
     * report, and AlreadyRelatedDialog receives it as an argument.
     */
    public int type;

    /**
     * Without a stored login result, this records bind result -2 with the login-first message,
     * finishes and shows a toast instead of the dialog.
     */
    public final void showAlreadyRelatedDialog(Parcelable data) {
        if (Global.getInstance().getLoginResult() == null) {
            Global.getInstance().saveBindResult(-2, ErrorMessage.LOGIN_FIRST.getMessage(this), 0);
            finish();
            Toast.makeText(this, ErrorMessage.LOGIN_FIRST.getDisplayText(this), Toast.LENGTH_SHORT).show();
            return;
        }
        DialogLauncher.show(this, AlreadyRelatedDialog.class, DialogLauncher.newArgs()
                .put("key_overlay", true)
                .put("data", data)
                .put("type", type));
    }

    /**
     * Sets a click listener on the window's content view so that a tap on it logs a blank-click
     * event tagged with the type. It does nothing when the window or the content view is absent.
     */
    public final void trackBlankClick(final String typeText) {
        if (getWindow() != null) {
            View view = getWindow().findViewById(android.R.id.content);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.logEvent(HgActivity.this, "g_c_click_blank_hg_act", "type", typeText);
                    }
                });
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to all three components without filtering by requestCode.
        DialogLauncher.dispatchActivityResult(this, requestCode, resultCode, data);
        ThirdController.onActivityResult(this , requestCode, resultCode, data);
        PageStackManager.dispatchActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // If the page stack takes the back press, the activity stays open; otherwise back finishes
        // it.
        if (PageStackManager.canHandleBack(this)) {
            return;
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only DialogLauncher receives configuration changes; ThirdController and PageStackManager
        // are not passed them.
        DialogLauncher.dispatchConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Nothing can be shown without a type. A missing intent, or a type of -1 (the default when
        // the extra is absent), finishes at once.
        if (intent == null) {
            finish();
            return;
        }
        type = intent.getIntExtra("type", -1);
        if (type == -1) {
            finish();
            return;
        }
        DataAnalyzeUtils.callHgActivityType(this, type+"");
        trackBlankClick(type+"");
        // Null when the starter passed no data.
        Parcelable data = intent.getParcelableExtra("data");
        switch (type) {
            case 0:
                LoginHistoryItem user = LoginHistoryUtils.getAutoLoginUser(this);
                boolean isNeedAutoLogin = user != null;
                Logger.d("hgsdk", "V_TYPE_LOGIN isNeedAutoLogin:" + isNeedAutoLogin);
                Logger.d("hgsdk", "V_TYPE_LOGIN isNeedAutoLogin..sdklogout:" + ConstantUtils.hasInvokeSdkLogout);
                // Auto-login is used only when a saved auto-login user exists and no SDK logout
                // has been invoked. In that case cacheAutoLogin runs and no dialog is opened here;
                // otherwise IndexDialog opens with the data. sIsAutoLogin records which path was
                // taken.
                if (isNeedAutoLogin && !ConstantUtils.hasInvokeSdkLogout) {
                    ConstantUtils.sIsAutoLogin = true;
                    CommonUtils.cacheAutoLogin(this, user);
                    return;
                } else {
                    ConstantUtils.sIsAutoLogin = false;
                    DialogLauncher.show(this, IndexDialog.class, DialogLauncher.newArgs()
                            .put("key_overlay", true)
                            .put("data", data));
                }
                break;
            case 9:
                DialogLauncher.show(this, AccountPsdLogin.class, DialogLauncher.newArgs()
                        .put("key_overlay", true));
                break;
            case 10:
                // A non-empty history list picks LoginHistoryDialog; a null or empty one falls
                // back to IndexDialog.
                ArrayList<LoginHistoryItem> history = CommonUtils.getHistoryUserList(this);
                DialogLauncher.show(this,
                        history != null && history.size() > 0 ? LoginHistoryDialog.class : IndexDialog.class,
                        DialogLauncher.newArgs().put("key_overlay", true));
                break;
            case 6:
                DialogLauncher.show(this, IndexDialog.class, DialogLauncher.newArgs()
                        .put("key_overlay", true)
                        .put("data", data));
                break;
            case 2:
                if (Global.getInstance().getLoginResult() == null) {
                    // Without a logged-in user the pay page is not opened and the host closes
                    finish();
                    return;
                }
                // The pay index opens as a page on PageStackManager rather than as a dialog, and
                // onBackPressed consults that same stack.
                PageStackManager.openPage(this, PayIndexLayout.class, PageStackManager.newArgs().put("key_overlay", true).put("data", data));
                break;
            case 3:
                // "third" defaults to 0 when the activity was not started through startWithThird.
                AccountLoginManager.loginWithThird(this, intent.getIntExtra("third", 0));
                break;
            case 5:
                AccountLoginManager.registerWithThird(this, intent.getIntExtra("third", 0));
                break;
            case 7:
                DialogLauncher.show(this, SuidPsdLogin.class, DialogLauncher.newArgs()
                        .put("key_overlay", true)
                        .put("isLogin", isLoginFlow));
                break;
            case 4:
                CommonUtils.loginBind(this, intent.getIntExtra("third", 0));
                break;
            case 1:
            // Types 1 and 11 share the already-related dialog, which checks for a login first.
            case 11:
                showAlreadyRelatedDialog(data);
                break;
            case 12:
                // isOut defaults to false and cpUid to null when the activity was not started
                // through startWithExtras.
                DialogLauncher.show(this, XsollaIndexDialog.class, DialogLauncher.newArgs()
                        .put("key_overlay", true)
                        .put("data", data)
                        .put("isOut", intent.getBooleanExtra("isOut", false))
                        .put("cpUid", intent.getStringExtra("cpUid")));
                break;
            case 8:
                DialogLauncher.show(this, AccountBindDialog.class, DialogLauncher.newArgs().put("key_overlay", true));
                break;
            case 13:
                CommonUtils.bindEmail(this, Global.getInstance().getOnBindEmailListener());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogLauncher.dispatchDestroy(this);
        ThirdController.onDestroy(this);
        PageStackManager.closeAllIfPresent(this);
        // The login result is read once. The SDK-logout flag is cleared for every type, so the
        // next type 0 launch can take the auto-login path again.
        UserInfo2 userInfo = Global.getInstance().getLoginResult();
        ConstantUtils.hasInvokeSdkLogout = false;
        switch (type) {
            case 0:
            case 6:
            case 10:
            case 11:
                // For types 0, 6, 10 and 11, START_LOGIN is cleared. With a user logged in, the
                // cache is updated. Unless login is silent, a missing SHOW_LOGIN_TIP status shows
                // LoginTipDialog and leaves the switch without reporting here. A present
                // SHOW_LOGIN_TIP is removed, and the result is then reported.
                StatusManager.getInstance().remove(SdkStatus.START_LOGIN);
                if (userInfo != null) {
                    Global.getInstance().updateLoginUserCache();
                    if (!GlobalSettings.getInstance().isSilentLogin()) {
                        if (!StatusManager.getInstance().has(SdkStatus.SHOW_LOGIN_TIP)) {
                            new LoginTipDialog().show();
                            break;
                        }
                        StatusManager.getInstance().remove(SdkStatus.SHOW_LOGIN_TIP);
                    }
                    Global.getInstance().noticeLoginResult();
                } else {
                    // With no user, a closed login reports code 4 "close". Any other ending logs
                    // the destroying class and reports code 5 "unknown".
                    if (Global.getInstance().isLoginClose()) {
                        Global.getInstance().noticeLoginResultWithoutSuccess(4, "close");
                    } else {
                        EventTracker.logEventValue(this, "g_c_activity_destroy", getClass().getCanonicalName());
                        Global.getInstance().noticeLoginResultWithoutSuccess(5, "unknown");
                    }
                }
                break;
            case 1:
            // Types 1 and 8 report the bind result; type 11 takes the login branch above, and
            // other types report nothing here.
            case 8:
                Global.getInstance().noticeBindResult();
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents are forwarded in the same order as results and permissions.
        DialogLauncher.dispatchNewIntent(this, intent);
        ThirdController.onNewIntent(this, intent);
        PageStackManager.dispatchNewIntent(this, intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume reach the three components in the same order as the other callbacks.
        DialogLauncher.dispatchPause(this);
        ThirdController.onPause(this);
        PageStackManager.pauseActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded without filtering by requestCode.
        DialogLauncher.dispatchPermissionResult(this, requestCode, permissions, grantResults);
        ThirdController.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        PageStackManager.dispatchPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogLauncher.dispatchResume(this);
        ThirdController.onResume(this);
        PageStackManager.resumeActivity(this);
    }
}
