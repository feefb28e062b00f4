/*
 * Shows help after a payment on the GOOGLE channel fails, as a Runnable that PayGoogleLayout posts
 * to the main thread. If the order result carries a help URL, it resets the shared failure
 * counter, reports result code -2 with the message to the global listener and opens the web help
 * dialog. Otherwise it opens the plain help dialog, whose finish callback resets the counter and
 * ends the layout with code -2.
 */
package com.ralsatec.global.ui.layout;

import android.text.TextUtils;

import com.ralsatec.global.domain.UserBean;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.pay.view.dialog.IDialogResultListener;
import com.ralsatec.global.ui.dialog.PayFailedHelpDialog;
import com.ralsatec.global.ui.dialog.PayFailedHelpWebDialog;

public class FailedPayDialogTask implements Runnable {
    public final PayGoogleLayout layout;
    public final String message;

    public FailedPayDialogTask(PayGoogleLayout layout, String message) {
        this.layout = layout;
        this.message = message;
    }

    @Override
    public void run() {
        String helpUrl = layout.orderResult.getPayFailHelpUrl();
        if (!TextUtils.isEmpty(helpUrl)) {
            // The order names its own help page: the failure is reported at once and leaving that
            // page ends the pay flow.
            PayGoogleLayout.failCount.getAndSet(0);
            Global.getInstance().noticePayResult(-2, message);
            DialogLauncher.show(PayGoogleLayout.getActivity(layout), PayFailedHelpWebDialog.class,
                    DialogLauncher.newParams().put("key_overlay", Boolean.TRUE).put("helpUrl", helpUrl), true);
            return;
        }
        // Unlike the help-URL branch, nothing is reported here until the dialog calls finish,
        // which then goes through the layout's setPayResult.
        DialogLauncher.DialogParams<String, Object> params = DialogLauncher.newParams()
                .put("key_overlay", Boolean.TRUE)
                .put("iResultListener", new IDialogResultListener() {
                    @Override
                    public void finish(boolean pause) {
                        PayGoogleLayout.failCount.getAndSet(0);
                        PayGoogleLayout.finishWithResult(layout, -2, message);
                    }


                    // The cancel-reply and logout callbacks are empty, so those dialog events
                    // leave both the failure counter and the pay result untouched.
                    @Override
                    public void replyCannel(UserBean user) {

                    }

                    @Override
                    public void logout() {

                    }
                });
        DialogLauncher.show(PayGoogleLayout.getActivity(layout), PayFailedHelpDialog.class, params, true);
    }
}
