/*
 * A full-screen help and support dialog that shows the support phone, email and fan page values
 * read from the Global singleton, hides each row whose value is empty, and lets the user copy any
 * shown value with its copy button. setupViews binds every view and its click listener, and
 * onClick then routes each click by comparing the clicked view against those fields, so setupViews
 * has to run before clicks can match anything. The user agreement and upload log links each open
 * another dialog through DialogLauncher, passing this dialog's params map with "key_overlay" set
 * to true.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.business.PayFeatureConfig;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.TextHelper;

public class HelpSupportDialog extends BaseDialog {

    // views
    public LinearLayout backView;
    public LinearLayout closeView;

    public TextView userAgreementText;

    public TextView phoneText;
    public ImageView phoneCopyButton;
    public TextView emailText;
    public ImageView emailCopyButton;
    public TextView fansPageText;
    public ImageView fansCopyButton;
    public TextView uploadLogText;

    public LinearLayout phoneLayout;
    public LinearLayout emailLayout;
    public LinearLayout fansLayout;

    public HelpSupportDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_help_support;
    }

    @Override
    public void setContentView(View view) {
        // The content fills the window and the window itself is forced to match the parent in both
        // directions and centered; the visible card is sized later in onViewsReady.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @Override
    public void setupViews() {
        // navigation
        backView = findTaggedView(R.id.img_back);
        backView.setOnClickListener(this);

        closeView = findTaggedView(R.id.img_close);
        closeView.setOnClickListener(this);

        userAgreementText = findTaggedView(R.id.txt_user_agreement);
        TextHelper.applyStyle(activity, userAgreementText);
        userAgreementText.setOnClickListener(this);

        // 设置相关文本信息
        phoneText = findTaggedView(R.id.txt_custom_phone);
        // The text is set even when the value is empty; an empty value is handled below by hiding
        // the whole row rather than the text view.
        phoneText.setText(Global.getInstance().getHelpTell());

        emailText = findTaggedView(R.id.txt_custom_email);
        emailText.setText(Global.getInstance().getHelpEmail());

        fansPageText = findTaggedView(R.id.txt_fb_page);
        fansPageText.setText(Global.getInstance().getFbFansPage());

        phoneLayout = findTaggedView(R.id.layout_phone);
        emailLayout = findTaggedView(R.id.layout_email);
        fansLayout = findTaggedView(R.id.layout_fans);

        // 如果配置为空，则隐藏相关 item
        if (TextHelper.isEmpty(Global.getInstance().getHelpTell())) {
            phoneLayout.setVisibility(View.GONE);
        }

        if (TextHelper.isEmpty(Global.getInstance().getHelpEmail())) {
            emailLayout.setVisibility(View.GONE);
        }

        if (TextHelper.isEmpty(Global.getInstance().getFbFansPage())) {
            fansLayout.setVisibility(View.GONE);
        }

        phoneCopyButton = findTaggedView(R.id.img_phone_copy);
        phoneCopyButton.setOnClickListener(this);

        emailCopyButton = findTaggedView(R.id.img_email_copy);
        emailCopyButton.setOnClickListener(this);

        fansCopyButton = findTaggedView(R.id.img_fans_copy);
        fansCopyButton.setOnClickListener(this);

        uploadLogText = findTaggedView(R.id.txt_upload_log);
        // Underlines the upload log text so it reads as a link.
        uploadLogText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        uploadLogText.setOnClickListener(this);
        PayFeatureConfig.getInstance().configureView(uploadLogText);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();

        // Sizes the root card to getDialogWidth() wide and getNarrowWidth() tall and centers it
        // inside the full-screen window set up in setContentView.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root)
                .setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Views are matched by reference against the fields assigned in setupViews; a click from
        // any other view falls through every branch and only reaches super.onClick.
        if (view == backView) {
            onBackClicked();
        } else if (view == closeView) {
            onCloseClicked();
        } else if (view == userAgreementText) {
            // The params map is forwarded with overlay on and protocol_type 0 so ProtocolDialog
            // opens over this one.
            DialogLauncher.showDialog(activity,
                    ProtocolDialog.class,
                    getParamsMap().put("key_overlay", true)
                    .put("protocol_type", 0));
        } else if (view == phoneCopyButton) {
            // Copies the text currently shown, which is the Global value set in setupViews.
            copyToClipboard(phoneText.getText().toString());
        } else if (view == emailCopyButton) {
            copyToClipboard(emailText.getText().toString());
        } else if (view == fansCopyButton) {
            copyToClipboard(fansPageText.getText().toString());
        } else if (view == uploadLogText) {
            DialogLauncher.showDialog(activity,
                    UploadLogcatDialog.class,
                    getParamsMap().put("key_overlay", true));
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses run the same back handling as the on-screen back button before the base
        // class handles the key.
        onBackClicked();
        super.onBackPressed();
    }

}
