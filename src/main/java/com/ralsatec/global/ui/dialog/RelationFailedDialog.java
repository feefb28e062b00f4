/*
 * Shows a binding failure with the server's message or a generic bind error, and leaves through
 * onBackClicked when closed, confirmed or backed out of. It reuses the shared tips layout:
 * setupViews recolours the title, hides the cancel button and agreement text, and keeps a handle
 * to the content text, which onViewsReady fills after sizing the root layout. setContentView
 * stretches the window itself to fill the screen.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.TextHelper;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * Error tip for failed binding.
 */
public class RelationFailedDialog extends BaseDialog {

    public String bindType;
    public LinearLayout closeView;
    public FancyButton cancelButton;
    public FancyButton confirmButton;
    public TextView contentView;
    public TextView agreementText;
    public String errorMsg;

    public RelationFailedDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void onBackPressed() {
        // onBackClicked runs before the base class handles the back key.
        onBackClicked();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opens the protocol dialog with protocol type 0 on top of this one.
        if (v == agreementText) {
            // Jump to User Agreement
            DialogLauncher.showDialog(activity, com.ralsatec.global.ui.dialog.ProtocolDialog.class,
                    getParamsMap()
                            .with("key_overlay", true)
                            .with("protocol_type", 0));
        } else if (v == closeView || v == confirmButton) {
            onBackClicked();
        }
    }

    @Override
    public void setContentView(View view) {
        // The view is added at match-parent size and the window is widened to full screen and
        // centred, so the visible dialog size comes only from the root layout set in onViewsReady.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        // Not defaulted here; onViewsReady falls back to the generic bind error when this is
        // blank.
        errorMsg = (String) params.get("error_msg");
        bindType = getParamOrDefault("type", "");
    }

    @Override
    public void setupViews() {
        TextView txtTitle = findTaggedView(R.id.txt_title);
        txtTitle.setText(ErrorMessage.BIND_ERROR.getMessage(activity));
        txtTitle.setTextColor(getActivity().getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_font_color_10)));
        closeView = findTaggedView(R.id.img_close);
        closeView.setOnClickListener(this);
        cancelButton = findTaggedView(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);
        confirmButton = findTaggedView(R.id.btn_confirm);
        confirmButton.setText(getStringById(R.string.hg_str_confirm));
        confirmButton.setOnClickListener(this);
        // The left-default text slot is reused but centred; it is filled in onViewsReady, so
        // setupViews has to run first for contentView to be set.
        contentView = findTaggedView(R.id.txt_content_gravity_left_default);
        contentView.setGravity(Gravity.CENTER);
        agreementText = findTaggedView(R.id.txt_user_agreement);
        agreementText.setVisibility(View.GONE);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(params);
        // With a blank message the content repeats the same generic bind error shown in the title.
        if (!TextHelper.isBlank(errorMsg)) {
            contentView.setText(errorMsg);
        } else {
            contentView.setText(ErrorMessage.BIND_ERROR.getMessage(activity));
        }
    }
}
