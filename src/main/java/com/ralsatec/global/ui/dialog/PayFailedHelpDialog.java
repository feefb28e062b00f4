/*
 * Notice dialog shown after a failed payment, with one confirm button. The button calls the
 * optional listener taken from the "iResultListener" parameter with an empty string, then closes
 * the dialog.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.ralsatec.global.R;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.ui.dialog.manger.NormalBaseDialog;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class PayFailedHelpDialog extends NormalBaseDialog {

    public FancyButton confirmButton;

    public IResultListener resultListener;

    public PayFailedHelpDialog(Activity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_pay_failed_tip;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == confirmButton) {
            // The listener is notified before the dialog closes; a missing listener only skips
            // that call.
            if (resultListener != null) resultListener.onRet("");
            onCloseClicked();
        }
    }

    @Override
    public void setParams(Map<String, Object> args) {
        super.setParams(args);
        resultListener = getParam("iResultListener");
    }

    @Override
    public void setupViews() {
        confirmButton = findTaggedView(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }
}
