/*
 * Sized confirmation dialog for payment that builds its window and views in its constructor, so it
 * is ready to show once created. The sure button and back press only dismiss it. The cancel button
 * also reports result -1 and closes the payment page stack.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.pay.callback.page.PageStackManager;
import com.ralsatec.global.pay.ui.dialog.SizedBaseDialog;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

public class PayTipDialog extends SizedBaseDialog {

    public FancyButton sureButton;

    public FancyButton cancelButton;

    public TextView messageText;

    public PayTipDialog(Activity ctx) {
        super(ctx);
        initDialog();
    }

    private void initDialog() {
        // requestFeature has to run before setContentView, so the window is set up in this order.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResUtils.id(context, R.layout.hg_sdk_dialog_pay_tip));
        initViews();
    }

    @Override
    public int getWindowWidth() {
        // Seventy percent of the base width, truncated: a base of 1000 gives 700.
        return (int) (super.getWindowWidth() * 0.7);
    }

    @Override
    public int getWindowHeight() {
        // Eighty percent of the base height, truncated: a base of 1000 gives 800.
        return (int) (super.getWindowHeight() * 0.8);
    }

    public void initViews() {
        messageText = findViewById(ResUtils.id(context, R.id.message));
        sureButton = findViewById(ResUtils.id(context, R.id.btnSure));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelButton = findViewById(ResUtils.id(context, R.id.btnCancle));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports -1 and closes every payment page for the activity.
                dismiss();
                Global.getInstance().noticePayResult(-1, null);
                PageStackManager.closeAll((Activity) contextFor(PayTipDialog.this));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back press dismisses without reporting a result, unlike the cancel button.
        dismiss();
    }

    private static Context contextFor(PayTipDialog dialog) {
        return dialog.context;}
}
