/*
 * Confirms a successful binding, then leaves on its own after three seconds or when closed,
 * refreshing the cached login user first. The type parameter picks the payment flow or the default
 * screen as the destination. When the source marks an email binding request, trackShowAfter
 * cancels the timed close and opens EmailBindDialog instead.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.SdkKeys;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;

import java.util.Map;

/**
 * Binding success tip; closes itself after 3 seconds.
 */
public class RelationTipDialog extends BaseDialog {

    public String loginType;
    public String source;
    public ImageView closeView;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds the dialog; removeCallbacksAndMessages(null) clears the pending timed close.
     */
    public Handler autoCloseHandler = new Handler();

    public RelationTipDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_relate_tip;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == closeView) {
            // Leaving by hand cancels the auto-close, so it cannot navigate a second time.
            autoCloseHandler.removeCallbacksAndMessages(null);
            refreshLoginUserCache();
            if (loginType.equals("pay_layout")) {
                DialogLauncher.returnToPay(activity);
            } else {
                // Only the manual close on the non-payment path calls onCloseClicked; the timed
                // close goes straight to the default screen.
                onCloseClicked();
                DialogLauncher.returnToDefault(activity);
            }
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
        // The timer starts as soon as views are set up; trackShowAfter may cancel it when an email
        // binding follows.
        autoCloseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLoginUserCache();
                if (loginType.equals("pay_layout")) {
                    DialogLauncher.returnToPay(activity);
                } else {
                    DialogLauncher.returnToDefault(activity);
                }
            }
        }, 3000L);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(params);
    }

    @Override
    public void trackShowAfter() {
        super.trackShowAfter();
        // forceBind is true only for the bindEmailDialog source, and it is passed on as the
        // forced-bind flag.
        boolean forceBind = SdkKeys.bindEmailDialog.equals(source);
        // Example: source bindEmailInterface gives forceBind false and fromBindInterface true, so
        // EmailBindDialog opens without forced binding; any other source leaves the timer running.
        boolean fromBindInterface = SdkKeys.bindEmailInterface.equals(source);
        if (forceBind || fromBindInterface) {
            refreshLoginUserCache();
            // Cancel the pending auto-close
            autoCloseHandler.removeCallbacksAndMessages(null);
            // Open the email binding dialog
            DialogLauncher.showDialog(getActivity(), EmailBindDialog.class,
                    DialogLauncher.newParams()
                            .with("key_overlay", true)
                            .with(SdkKeys.forceBindKey, forceBind));
        }
    }

    public final void refreshLoginUserCache() {
        // Refresh the cached login user
        Global.getInstance().updateLoginUserCache();
    }
}
