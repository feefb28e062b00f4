/*
 * Retention prompt shown when a user backs out of payment. It offers to continue or to confirm the
 * cancel, and shows a help contact taken from the static helpType and helpInfo fields.
 * onViewsReady decides whether to show it at all: if the tip was suppressed recently, or either
 * help field is empty, it calls cancelPay at once, so the dialog just completes the exit. Both
 * buttons log an analytics event and store today's date when the suppress box is ticked. They then
 * call the supplied OnPayExitListener and leave the flow, or, with no listener, report result -1
 * and close the whole page stack.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.env.device.DeviceInfo;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.pay.callback.page.PageStackManager;
import com.ralsatec.global.module.account.dialog.DialogManager;
import com.ralsatec.global.third.interfaces.OnPayExitListener;
import com.ralsatec.global.ui.dialog.manger.NormalBaseDialog;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.PreferenceUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class PayCancelTipDialog extends NormalBaseDialog {
    /**
     * These fields are static, so every instance reads the same help type and info; this class
     * only reads them.
     */
    public static String helpType;
    public static String helpInfo;
    public TextView helpContentText;
    public ImageView copyImage;
    public CheckBox agreeCheckBox;
    public FancyButton sureButton;
    public FancyButton cancelButton;

    public OnPayExitListener payExitListener;

    public SimpleDateFormat dateFormat;
    /**
     * Chooses how exitPayFlow leaves: DialogManager.goBack when the dialog was opened from another
     * dialog, finish otherwise. It is read from the "call_source_from_dialog" parameter and
     * defaults to false.
     */
    public boolean callSourceFromDialog = false;

    public PayCancelTipDialog(Activity context) {
        super(context);
    }

    /**
     * Pushes the tip as an overlay with a listener whose continue branch does nothing. Its exit
     * branch reports -1 and closes the page stack for ctx.
     */
    public static void showPayCancelTip(final Activity ctx) {
        DialogManager.pushDialog(ctx, PayCancelTipDialog.class, DialogManager.newParams()
                .put("key_overlay", Boolean.TRUE)
                .put("onPayExitListener", new OnPayExitListener() {
                    @Override
                    public void onPayContinue() {

                    }

                    @Override
                    public void onPayExit() {
                        Global.getInstance().noticePayResult(-1, null);
                        PageStackManager.closeAll(ctx);}
                }), true
        );
    }

    /**
     * Returns midnight of the current day in the device's default time zone, so saved and compared
     * dates ignore the time of the click.
     */
    public final Date getTodayMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Only the exact value "2" counts; any other value, including null or empty, falls through to
     * the email behaviour.
     */
    public final boolean isSpecialHelpType() {
        return !TextUtils.isEmpty(helpType) && helpType.equals("2");
    }

    /**
     * 通知支付结果
     */
    public void notifyPayResultAndClose(int resultCode, String hgOrderNum){
        Global.getInstance().noticePayResult(resultCode, hgOrderNum);
        PageStackManager.closeAll(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_pay_cancel_dialog;
    }

    public final void exitPayFlow() {
        if (callSourceFromDialog) {
            DialogManager.goBack(activity);
        } else {
            finish();
        }
    }

    /**
     * Follows the same steps as cancelPay except for the analytics event name and the listener
     * method it calls.
     */
    public final void continuePay() {
        DataAnalyzeUtils.payCancelDialogInfo(activity, "g_p_continue_payment", PayCancelTipDialog.helpType, PayCancelTipDialog.helpInfo);
        Logger.d("onPayContinue...cbAgreeFiveDay.isChecked():" + agreeCheckBox.isChecked());
        if (agreeCheckBox.isChecked()) saveClickDate();
        if (payExitListener != null) {
            payExitListener.onPayContinue();
            exitPayFlow();
        } else {
            notifyPayResultAndClose(-1, null);
        }
    }

    /**
     * Also called from onViewsReady when the tip is skipped, so a skipped tip still logs the
     * confirm-cancel event and ends the payment exit.
     */
    public final void cancelPay() {
        DataAnalyzeUtils.payCancelDialogInfo(activity, "g_p_confirm_cancel", PayCancelTipDialog.helpType, PayCancelTipDialog.helpInfo);
        Logger.d("onPayExit...cbAgreeFiveDay.isChecked():" + agreeCheckBox.isChecked());
        if (agreeCheckBox.isChecked()) saveClickDate();
        if (payExitListener != null) {
            payExitListener.onPayExit();
            exitPayFlow();
        } else {
            notifyPayResultAndClose(-1, null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == cancelButton) {
            cancelPay();
        } else if (v == sureButton) {
            continuePay();
        } else if (v == copyImage) {
            DataAnalyzeUtils.payCancelDialogInfo(activity, "g_p_copy_emali", PayCancelTipDialog.helpType, PayCancelTipDialog.helpInfo);
            copyToClipboard(helpInfo);
        } else if (v == helpContentText) {
            DataAnalyzeUtils.payCancelDialogInfo(activity, "g_p_click_email", PayCancelTipDialog.helpType, PayCancelTipDialog.helpInfo);
            if (isSpecialHelpType()) {
                DeviceInfo.openHelpContact(activity, PayCancelTipDialog.helpInfo);
            } else{
                DeviceInfo.openHelpEmail(activity, PayCancelTipDialog.helpInfo);
            }

        }
    }

    @Override
    public void setParams(Map<String, Object> args) {
        super.setParams(args);
        // payExitListener may be null, which switches both buttons to reporting -1 and closing the
        // whole page stack.
        payExitListener = getParam("onPayExitListener");
        callSourceFromDialog = getParamOrDefault("call_source_from_dialog", Boolean.FALSE).booleanValue();
    }

    @Override
    public void setupViews() {
        // dateFormat is created here, so saveClickDate and shouldShowTip rely on setupViews having
        // run first.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        helpContentText = findTaggedView(R.id.pay_cancel_tip_help_content);
        copyImage = findTaggedView(R.id.img_copy);
        agreeCheckBox = findTaggedView(R.id.cb_agree_five_day);
        sureButton = findTaggedView(R.id.btn_sure);
        cancelButton = findTaggedView(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        copyImage.setOnClickListener(this);
        helpContentText.setOnClickListener(this);
        // The special type shows the raw helpInfo; any other type keeps the layout's text and
        // underlines it so it reads as a mail link.
        if(isSpecialHelpType()){
            helpContentText.setText(PayCancelTipDialog.helpInfo);
        }else{
            helpContentText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        boolean isShow = shouldShowTip();
        // The third flag is "1" only when both help fields are non-empty; the fourth is "1" only
        // when shouldShowTip returned true.
        DataAnalyzeUtils.payCancelDialogRetainSwitch(activity,
                PayCancelTipDialog.helpType,
                PayCancelTipDialog.helpInfo,
                !TextUtils.isEmpty(PayCancelTipDialog.helpType) && !TextUtils.isEmpty(PayCancelTipDialog.helpInfo) ? "1" : "0",
                isShow ? "1" : "0");
        Logger.d("cancel tip dialog...initViewAfter..success..isShow:" + isShow + "  helpType:" + PayCancelTipDialog.helpType + "  helpInfo:" + PayCancelTipDialog.helpInfo);
        // The tip is skipped when it is suppressed, or when even one of the two help fields is
        // empty.
        if (!isShow || TextUtils.isEmpty(PayCancelTipDialog.helpType) || TextUtils.isEmpty(PayCancelTipDialog.helpInfo)) {
            cancelPay();
        }
    }

    /**
     * Stores today's date as yyyy-MM-dd under a key that includes the user's suid, so suppression
     * applies per account. With no login result, nothing is saved.
     */
    public void saveClickDate() {
        UserInfo2 userInfo = Global.getInstance().getLoginResult();
        if (userInfo == null) {
            return;
        }

        Date now = getTodayMidnight();
        String todayStr = dateFormat.format(now);

        PreferenceUtils.putString(activity, "last_click_date" + userInfo.getSuid(), todayStr);
    }

    /**
     * Returns true, meaning show the tip, when nobody is logged in, no date is stored, or the
     * stored date cannot be parsed.
     */
    public boolean shouldShowTip() {
        UserInfo2 userInfo = Global.getInstance().getLoginResult();
        if (userInfo == null) {
            return true;
        }

        String lastClickDateStr = PreferenceUtils.getString(activity, "last_click_date" + userInfo.getSuid(), "");
        if (TextUtils.isEmpty(lastClickDateStr)) {
            return true;
        }

        try {
            Date lastClickDate = dateFormat.parse(lastClickDateStr);
            if (lastClickDate == null) {
                return true;
            }

            Date today = getTodayMidnight();
            long diff = today.getTime() - lastClickDate.getTime();
            // Counts whole days between the two midnights. A box ticked on the 1st gives 5 on the
            // 6th and stays hidden; on the 7th it gives 6 and the tip shows again.
            long daysDiff = diff / (24 * 60 * 60 * 1000);
            // Stay hidden for five days after the box was ticked
            if (daysDiff <= 5) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return true;
    }
}
