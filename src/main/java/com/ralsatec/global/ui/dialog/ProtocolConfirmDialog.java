/*
 * Shows a confirm/cancel prompt and reports the choice to an IStatusListener passed in the params
 * under "k_callback". Confirm calls onSuccess, cancel calls onFailed("cancel"), and either one
 * then closes the dialog through onBackClicked. setupViews finds the two buttons and routes their
 * clicks to this dialog's onClick. The window fills the screen, while the tagged root layout is
 * centred at the base class's dialog width by narrow width.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class ProtocolConfirmDialog extends BaseDialog {
    public IStatusListener statusListener;

    public ProtocolConfirmDialog(Activity activity) {
        super(activity);
    }

    public FancyButton confirmButton;
    public FancyButton cancelButton;

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_protocal_confirm;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on any other view return early, so only the two buttons close the dialog;
        // super.onClick still runs first for every click.
        if (v == confirmButton) {
            if (statusListener != null) {
                statusListener.onSuccess();
            }
        } else if (v == cancelButton) {
            if (statusListener != null) {
                statusListener.onFailed("cancel");
            }
        } else {
            return;
        }
        onBackClicked();
    }

    @Override
    public void setContentView(View view) {
        // The content fills the window and the window is stretched to match its parent, so the
        // visible box size comes only from the root layout set in onViewsReady.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);

        // A missing key leaves the listener null; both click branches check for that and still
        // close the dialog.
        statusListener = (IStatusListener) params.get("k_callback");
    }

    @Override
    public void setupViews() {
        confirmButton = findTaggedView(R.id.btn_confirm);
        cancelButton = findTaggedView(R.id.btn_cancel);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                getDialogWidth(), getNarrowWidth()
        );
        lp.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(lp);
    }
}
