/*
 * Starts an account switch from an activity. On the main thread it rejects requests the throttle
 * marks as too frequent, clears the previous token and login result, and opens HgActivity in the
 * mode chosen by the login type. It then records the switch for analytics. Both the throttle
 * rejection and any thrown error are reported to the listener with code -1.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.util.Log;

import com.ralsatec.global.HgActivity;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.global.Global;

public class AccountSwitchHelper {
    public static final String LOG_TAG = "hgsdk." + AccountSwitchHelper.class.getSimpleName();

    public static void startSwitchAccount(final Activity activity, final int loginType,
                                                 final int channelId, final OnResultListener listener) {
        // The whole body runs on the main thread, so callers may invoke this from any thread.
        // Nothing happens synchronously before the return.
        CommonUtils.runOnMainThread(activity, () -> {
            try {
                // reject switch requests that come too quickly after one another
                if (ClickThrottle.isTooFrequent(ClickThrottle.Action.SWITCH_ACCOUNT)) {
                    Log.d(LOG_TAG, "invalid switch time");
                    Global.getInstance().notifyResult(listener, -1, "click too often.");
                    return;
                }

                Global.getInstance().setPreToken("");
                // The listener is handed to Global here, before any screen opens. Any loginType
                // other than 1, 2 or 3 opens no screen but still resets this state and logs the
                // switch.
                Global.getInstance().resetForStartLogin(activity, listener).setOurLoginResult(null);
                if (loginType == 1) {
                    HgActivity.startWithType(activity, 6);
                } else if (loginType == 2) {
                    HgActivity.startWithThird(activity, 5, channelId);
                } else if (loginType == 3) {
                    // Type 3 stores the activity and sets the auto-login flag in shared statics
                    // before HgActivity starts. They must be set before the screen is launched.
                    ConstantUtils.sLoginContext = activity;
                    ConstantUtils.sIsAutoLogin = true;
                    HgActivity.startWithType(activity, 10);
                }

                DataAnalyzeUtils.switchAccount(activity);
            } catch (Throwable e) {
                if (listener != null) {
                    Global.getInstance().notifyResult(listener, -1, e.getMessage());
                }

                Log.d(LOG_TAG, "startSwitchAccount Error:" + e.getMessage());
            }
        });
    }
}
