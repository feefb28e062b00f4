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
     * A dedicated handler, so removeCallbacksAndMessages(null) in trackShowAfter cancels only this
     * dialog's auto-close.
     */
    public Handler handler2 = new Handler();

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
            handler2.removeCallbacksAndMessages(null);
            // The cached user is refreshed before leaving so the next screen sees the bound
            // account.
            updateLoginUserCache2();
            if (loginType.equals("pay_layout")) {
                DialogLauncher.returnToPay(activity);
            } else {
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
        closeView = (ImageView) findTaggedView(R.id.img_close);
        closeView.setOnClickListener(this);
        // Auto-close after 3000 ms uses the same routing as the close button, but without
        // onCloseClicked.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLoginUserCache2();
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
        // force1 is true only for the bindEmailDialog source, and it is passed on as the
        // forced-bind flag.
        boolean force1 = SdkKeys.bindEmailDialog.equals(source);
        boolean force2 = SdkKeys.bindEmailInterface.equals(source);
        // For email binding sources the tip hands off to the email bind dialog. The timer must be
        // cancelled first, or it would navigate away on top of that dialog.
        if (force1 || force2) {
            updateLoginUserCache2();
            // Cancel the pending auto-close
            handler2.removeCallbacksAndMessages(null);
            // Open the email binding dialog
            DialogLauncher.showDialog(getActivity(), EmailBindDialog.class,
                    DialogLauncher.newParams()
                            .with("key_overlay", true)
                            .with(SdkKeys.forceBindKey, force1));
        }
    }

    public final void updateLoginUserCache2() {
        // Refresh the cached login user
        Global.getInstance().updateLoginUserCache();
    }
}
