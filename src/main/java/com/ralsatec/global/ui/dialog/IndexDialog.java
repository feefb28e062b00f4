/*
 * An invisible routing dialog: it has no layout and, once shown, records tracking events and opens
 * either the login history dialog or the login dialog. The constructor logs the start event,
 * setParams reads dialogBack (false when absent), and trackShowAfter logs the end event with that
 * flag and then calls openNextPage, which forwards dialogBack to LoginDialog.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;

import com.ralsatec.global.analyze.EventTracker;
import com.ralsatec.global.global.SdkState;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.LoginHistoryUtils;

import java.util.Map;

/**
 * Dialog 打开的索引页面，里面不做 view 展示，显示后直接切换到其他 dialog
 */
public class IndexDialog extends BaseDialog {

    public boolean dialogBack;

    public IndexDialog(Activity activity) {
        super(activity);
        EventTracker.trackEvent(activity, "g_l_getlogtype", "v_start");
    }

    @Override
    public void trackShowAfter() {
        super.trackShowAfter();
        EventTracker.trackEventWithFlag(activity, "g_l_getlogtype", "v_end", "can_back", dialogBack);
        openNextPage();
    }

    public final void openNextPage() {
        // Login history is only tracked and synced while SdkState reports the SDK enabled; routing
        // below runs either way.
        if (SdkState.isEnabled()) {
            EventTracker.trackEventValue(activity, "g_l_getlogtype", "login_list", LoginHistoryUtils.getLoginListInfo());
            LoginHistoryUtils.syncLoginHistory(activity);
        }

        // 主动注销后若有登录记录，跳转登录历史
        if (ConstantUtils.hasInvokeSdkLogout) {
            // The logout flag is cleared before the history check, so one logout redirects at most
            // once even when no last login is stored.
            ConstantUtils.hasInvokeSdkLogout = false;
            if (LoginHistoryUtils.getLastLogin(activity) != null) {
                DialogLauncher.showDialog(
                        activity,
                        LoginHistoryDialog.class,
                        DialogLauncher.newParams()
                                .put("key_overlay", true)
                );
                // Returning here keeps LoginDialog from also being opened.
                return;
            }
        }

        DialogLauncher.showDialogWithOption(activity,
                LoginDialog.class,
                DialogLauncher.newParams()
                        .put("key_overlay", true)
                        .put("dialog_back", dialogBack),
                true);
    }

    @Override
    public void setupViews() {
        // 本界面不做 ui 展示
    }

    @Override
    public int getLayoutId() {
        // Zero matches the dialog's purpose of showing no views.
        return 0;
    }

    @Override
    public void setParams(Map<String, Object> paramsMap) {
        super.setParams(paramsMap);
        dialogBack = getParamOrDefault("dialog_back", false);
    }
}
