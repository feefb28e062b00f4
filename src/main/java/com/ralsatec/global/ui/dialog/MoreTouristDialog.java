/*
 * Reminder dialog that shows a caller-supplied tourist message with one close button and a link to
 * the user agreement. setParams stores the "more_tourist" string and setupViews later writes it
 * into the content view, so the parameters must be set before the views are built. The shared
 * public layout is trimmed by hiding its close icon and left button. The right button closes
 * through DialogManager, and the agreement text opens ProtocolDialog on top.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.module.account.dialog.DialogManager;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.TextHelper;

import java.util.Map;

public class MoreTouristDialog extends BaseDialog {
    public TextView titleText;
    public TextView contentText;

    public TextView closeText;

    public TextView agreementText;

    public String touristMessage;

    public MoreTouristDialog(Activity ctx) {
        super(ctx);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_public;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == agreementText) {
            // Opens the protocol as an overlay with protocol_type 0, leaving this dialog
            // underneath.
            DialogManager.openDialog(activity, ProtocolDialog.class, getParamsMap().put("key_overlay", Boolean.TRUE)
                    .put("protocol_type", 0));
        }
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);
    }

    @Override
    public void setParams(Map<String, Object> map) {
        super.setParams(map);
        // The cast requires the "more_tourist" value to be a String or absent; a missing key
        // leaves the message null, so the content shows empty.
        touristMessage = (String)map.get("more_tourist");
    }

    @Override
    public void setupViews() {
        titleText = findTaggedView(R.id.txt_title);
        titleText.setTextColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_font_color_3)));
        contentText = findTaggedView(R.id.txt_content);
        // The public layout is reused, so its close icon and left button are hidden to leave only
        // the right-hand close action.
        findTaggedView(R.id.img_close).setVisibility(View.GONE);
        findTaggedView(R.id.txt_left).setVisibility(View.GONE);
        titleText.setText(getStringById(R.string.hg_str_reminder));
        contentText.setText(touristMessage);
        closeText = findTaggedView(R.id.txt_right);
        closeText.setText(getStringById(R.string.hg_str_close));
        closeText.setTextColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_font_color_12)));
        // The close button does not go through this class's onClick; it closes through
        // DialogManager for the owning activity.
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.close(activityFor(MoreTouristDialog.this));
            }
        });
        agreementText = findTaggedView(R.id.txt_user_agreement);
        TextHelper.setLoginAgreement(activity, agreementText);
        agreementText.setOnClickListener(this);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // The root is sized to the dialog width by the narrow width and centred.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.getDialogWidth(), this.getNarrowWidth());
        layoutParams.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    private static Activity activityFor(MoreTouristDialog dialog) {
        return dialog.activity;}
}
