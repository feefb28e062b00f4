/*
 * Shows a reminder about an order's ticket status with a customer-service contact card, and sends
 * the user back to the payment flow when it is dismissed. setParams reads the order status first,
 * setupViews then picks the message from that status and appends the card built by
 * createContactLayout, and onViewsReady sizes the root layout last. The card's copy icon goes
 * through onCopyClicked to put the shown phone number or email on the clipboard.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.TextHelper;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * Reminder dialog about an order's ticket status, with customer service contact info.
 */
public class QueryTicketDialog extends BaseDialog {

    /**
     * Set from the order_status parameter; 0 and 1 each select a message, and any other value
     * leaves the centered text as the layout supplies it.
     */
    public int orderStatus;
    public LinearLayout closeView;
    public FancyButton cancelButton;
    public FancyButton confirmButton;

    public QueryTicketDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both the close area and the confirm button lead back to the payment flow; the cancel
        // button is hidden in setupViews and gets no listener here.
        if (v == closeView || v == confirmButton) {
            DialogLauncher.returnToPay(activity);
        }
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        // The cast unboxes the parameter to int, so the value stored under order_status has to be
        // an Integer.
        orderStatus = (int) getParam("order_status");
    }

    @Override
    public void setupViews() {
        closeView = findTaggedView(R.id.img_close);
        closeView.setOnClickListener(this);
        TextView txtTitle = findTaggedView(R.id.txt_title);
        txtTitle.setText(getStringById(R.string.hg_str_reminder));
        LinearLayout layoutContent = findTaggedView(R.id.layout_content);

        // The shared tips layout has a left-aligned and a centered text slot; this dialog hides
        // the left one and writes its message into the centered one.
        findTaggedView(R.id.txt_content_gravity_left_default).setVisibility(View.GONE);
        TextView viewCenter = findTaggedView(R.id.txt_content_gravity_center);
        viewCenter.setVisibility(View.VISIBLE);
        if (orderStatus == 0) {
            viewCenter.setText(ErrorMessage.PAY_TICKET_NULL.getMessage(activity));
        } else if (orderStatus == 1) {
            viewCenter.setText(getStringById(R.string.hg_sdk_order_success_whether_get_it));
        }
        // The card is appended after the existing children of layout_content, so it sits after the
        // status message.
        layoutContent.addView(createContactLayout());

        cancelButton = findTaggedView(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);

        confirmButton = findTaggedView(R.id.btn_confirm);
        confirmButton.setText(getStringById(R.string.hg_sdk_got_it));
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // Height is 1.077 times the narrow width, truncated by the int cast: a narrow width of 300
        // px gives 323 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getDialogWidth(), (int) (1.077 * getNarrowWidth()));
        params.gravity = android.view.Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(params);
    }

    /**
     * Builds a rounded card entirely in code: a grey hint line, a 1 dp divider, then a horizontal
     * row holding the contact text and a copy icon.
     */
    public final LinearLayout createContactLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackground(CommonUtils.createRoundDrawable(activity, "#EDEDED", "#F9F9F9", 10.0F));
        LinearLayout.LayoutParams layoutMargins = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and paddings in this method are raw pixels, while the divider height alone is
        // converted through dpToPx.
        layoutMargins.setMargins(10, 60, 10, 10);
        layout.setLayoutParams(layoutMargins);
        TextView txtContactCs = new TextView(activity);
        txtContactCs.setText(getStringById(R.string.hg_sdk_order_fail_contact_cs));
        txtContactCs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        txtContactCs.setTextColor(Color.parseColor("#999999"));
        txtContactCs.setPadding(20, 20, 20, 20);
        layout.addView(txtContactCs);
        View line = new View(activity);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1.0F)));
        line.setBackgroundColor(Color.parseColor("#EDEDED"));
        layout.addView(line);
        LinearLayout itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setPadding(20, 20, 20, 20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        itemLayout.setLayoutParams(layoutParams);
        layout.addView(itemLayout);
        final TextView contactText = new TextView(activity);
        // A phone number takes priority over an email; with both blank the whole card is hidden,
        // although it is still added to the dialog.
        if (!TextHelper.isBlank(Global.getInstance().getHelpTell())) {
            contactText.setText(Global.getInstance().getHelpTell());
        } else if (!TextHelper.isBlank(Global.getInstance().getHelpEmail())) {
            contactText.setText(Global.getInstance().getHelpEmail());
        } else {
            layout.setVisibility(View.GONE);
        }
        contactText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        contactText.setTextColor(Color.parseColor("#666666"));
        // Zero width with weight 1 lets the text take all leftover space in the row, keeping the
        // copy icon at the row's end.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        contactText.setLayoutParams(params);
        itemLayout.addView(contactText);
        ImageView ivCopy = new ImageView(activity);
        ivCopy.setBackgroundResource(ResUtils.id(activity, R.drawable.hg_sdk_icon_copy));
        ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCopyClicked(contactText, v);
            }
        });
        itemLayout.addView(ivCopy);
        return layout;
    }

    /**
     * Copies the text as displayed, trimmed, so it follows whichever of phone number or email was
     * chosen above.
     */
    private void onCopyClicked(TextView text, View v) {
        copyToClipboard(text.getText().toString().trim());
    }
}
