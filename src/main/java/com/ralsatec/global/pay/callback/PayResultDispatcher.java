/*
 * Adapts a third-party channel's pay callbacks for the listener passed to the constructor. Success
 * and failure pass straight through. A cancel opens PayCancelTipDialog on the stored activity and
 * maps the user's choice to onPayContinue or onPayCancel. Both fields are public and may be null,
 * and every forward checks the listener first, so a null listener silently drops the result.
 */
package com.ralsatec.global.pay.callback;

import android.app.Activity;

import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayExitListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.third.interfaces.OnPayResultListener;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.utils.CommonUtils;

// Forwards pay callbacks to the result listener; a cancel first asks the user whether to continue
public class PayResultDispatcher implements OnPayListener {
    public OnPayResultListener resultListener = null;
    public Activity activity = null;

    public PayResultDispatcher(Activity activity, OnPayResultListener resultListener) {
        this.resultListener = resultListener;
        this.activity = activity;
    }

    @Override
    public void onPaySucceed(final ThirdChannel channel, final PayResult result) {
        if (this.resultListener != null)
            this.resultListener.onPaySucceed(channel, result);
    }

    @Override
    public void onPayFailed(ThirdChannel channel, String msg) {
        if (this.resultListener != null)
            this.resultListener.onPayFailed(channel, msg);
    }

    @Override
    public void onPayCancel(final ThirdChannel channel) {
        try {
            CommonUtils.runOnMainThread(this.activity, new Runnable() {
                @Override
                public void run() {
                    // The overlay flag and the exit listener reach PayCancelTipDialog only through
                    // these DialogLauncher params; the listener captures the cancelled channel, so
                    // whichever button is chosen reports against that same channel.
                    DialogLauncher.DialogParams<String, Object> params = DialogLauncher.newParams().with("key_overlay", true)
                        .with("onPayExitListener", new OnPayExitListener() {
                            @Override
                            public void onPayContinue() {
                                // Choosing to continue reports onPayContinue instead of a cancel,
                                // so the caller learns the payment on this channel was not
                                // abandoned.
                                if (PayResultDispatcher.this.resultListener != null)
                                    PayResultDispatcher.this.resultListener.onPayContinue(channel);
                            }

                            @Override
                            public void onPayExit() {
                                if (PayResultDispatcher.this.resultListener != null)
                                    PayResultDispatcher.this.resultListener.onPayCancel(channel);
                            }
                        });
                    DialogLauncher.showDialog(PayResultDispatcher.this.activity,
                            PayCancelTipDialog.class, params, true);
                }
            });
        } catch (Throwable t) {
            // If scheduling or building the dialog throws here, the cancel is forwarded at once so
            // the listener still hears about it; the field is read once into a local before the
            // null check.
            t.printStackTrace();
            OnPayResultListener listener = this.resultListener;
            if (listener != null) {
                listener.onPayCancel(channel);
            }
        }
    }
}
