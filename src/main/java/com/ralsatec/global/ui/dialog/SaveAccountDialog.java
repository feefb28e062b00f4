/*
 * Fills the shared public-tips layout with the save-account texts and gives it two exits.
 * setParams reads "suid" and the next step before setupViews puts the suid into the tip. The click
 * handler then either hands that next step on to the bind chooser or acts on it directly.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.SdkKeys;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.ui.dialog.manger.NormalBaseDialog;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * Tells a guest that the account "suid" lives on this device only and offers to bind it now
 * (the bind chooser) or later. Either way the flow goes on as SdkKeys.globalNextDialogName says:
 * a forced mail bind, or the end of the login (the host reports it).
 */
public class SaveAccountDialog extends NormalBaseDialog {
    public FancyButton laterButton;
    public FancyButton bindButton;
    public String suid;
    public String nextStep;

    public SaveAccountDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        // Both default to "". With no step passed, "later" falls through to dismissAll, and with
        // no suid the tip shows an empty id.
        suid = getParamOrDefault("suid", "");
        nextStep = getParamOrDefault(SdkKeys.globalNextDialogName, "");
    }

    @Override
    public void setupViews() {
        // INVISIBLE hides the close icon but keeps its space in the layout, so the two buttons are
        // the only way out.
        findTaggedView(R.id.img_close).setVisibility(View.INVISIBLE);
        ((TextView) findTaggedView(R.id.txt_title)).setText(getStringById(R.string.hg_str_save_account_title));
        ((TextView) findTaggedView(R.id.txt_content_gravity_left_default))
                .setText(getStringById(R.string.hg_str_save_account_tip).replace("%uid", suid));
        laterButton = findTaggedView(R.id.btn_cancel);
        laterButton.setText(getStringById(R.string.hg_str_save_account_later));
        laterButton.setOnClickListener(this);
        bindButton = findTaggedView(R.id.btn_confirm);
        bindButton.setText(getStringById(R.string.hg_str_save_account_bind));
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == bindButton) {
            // The next step travels on to RelationDialog, so the flow after the bind still follows
            // it; the trailing true is passed to switchDialog as given.
            DialogLauncher.switchDialog(activity, RelationDialog.class, DialogLauncher.newParams()
                    .with("key_overlay", true).with(SdkKeys.globalNextDialogName, nextStep), true);
        } else if (v == laterButton) {
            // Only this exact key leads to the mail bind, with forceBindKey true. Any other value,
            // "" included, ends the flow.
            if (SdkKeys.bindEmailDialog.equals(nextStep)) {
                DialogLauncher.switchDialog(activity, EmailBindDialog.class, DialogLauncher.newParams()
                        .with("key_overlay", true).with(SdkKeys.forceBindKey, true), true);
            } else {
                DialogLauncher.dismissAll(activity);
            }
        }
    }
}
