/*
 * Builds a consent screen from an AgreementList passed in params, with one checkbox row for each
 * of at most three agreements plus a select-all checkbox. The accept button is enabled only while
 * every required agreement is checked. The item rows and the select-all box update each other
 * through two change listeners, and the skipCheckChange flag and temporary listener removal keep
 * them from feeding back. Accept leaves the protocol page and reports success, then, depending on
 * funcType, either posts the checked state to the server and finishes or stores it in Global.
 * Cancel opens ProtocolConfirmDialog, and only that dialog's failure callback closes this one.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.AgreementList;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.handler.dialog.func.EmailFuncType;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.status.PageType;
import com.ralsatec.global.status.StatusManager;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ActionLogger;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.TextHelper;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolNewDialog extends BaseDialog {
    public static final String TAG = "hgsdk." + ProtocolNewDialog.class.getName();

    public IStatusListener statusListener;

    public ProtocolNewDialog(Activity activity) {
        super(activity);
    }

    public AgreementList protocolItems;

    public FancyButton acceptButton;
    public FancyButton cancelButton;

    /**
     * Set just before the code unchecks the select-all box itself, so that onCheckAllChanged
     * swallows that one event instead of unchecking every item; the event it guards clears it
     * again.
     */
    public boolean skipCheckChange = false;

    /**
     * Ties one inflated row's checkbox and text to the agreement it shows; buildProtocolMap and
     * the check helpers read the checkbox state through it.
     */
    public static class ItemHolder {
        public CheckBox checkBox;
        public TextView textView;
        public AgreementList.Agreement item;

        public ItemHolder(CheckBox checkBox, TextView textView, AgreementList.Agreement item) {
            this.checkBox = checkBox;
            this.textView = textView;
            this.item = item;
        }
    }

    /**
     * Filled once in setupViews in agreement order; all the check, listener and map helpers
     * iterate over it.
     */
    public final List<ItemHolder> itemHolders = new ArrayList<>();
    /**
     * Default used when "func_type" is absent; EmailFuncType.isEnabled uses this value to decide
     * whether cancel is shown and what accept does.
     */
    public int funcType = 4;

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_protocol_new;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == acceptButton) {
            // The accept time is formatted and written to ActionLogger before the agreement is
            // processed.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            ActionLogger.log(activity, "" + sdf.format(new Date(System.currentTimeMillis())));
            onAgreeClicked();
        } else if (v == cancelButton) {
            // Cancel does not close this dialog directly. It overlays a confirm dialog, and only
            // that dialog's onFailed, fired by its cancel button, closes this one. Its onSuccess
            // does nothing, so confirming leaves this dialog open.
            DialogLauncher.show(activity, ProtocolConfirmDialog.class, DialogLauncher.newParams()
                    .put("key_overlay", Boolean.TRUE)
                    .put("k_callback", new IStatusListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed(String msg) {
                            closeDialog(ProtocolNewDialog.this);
                        }
                    }));
        }
    }

    public static void closeDialog(ProtocolNewDialog protocolDialog) {
        protocolDialog.onBackClicked();
    }

    @Override
    public void setContentView(View view) {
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

        // getParamOrDefault yields a Number, so intValue gives 4 when the key is missing.
        funcType = getParamOrDefault("func_type", 4).intValue();

        statusListener = (IStatusListener) params.get("k_callback");

        // The list must be present, because setupViews calls setAgreed and getAgreements on it
        // without a null check.
        protocolItems = (AgreementList) params.get("protocol_items");
    }

    /**
     * Each link in an agreement's text opens ProtocolsDialog with that link's URL.
     */
    private void onLinkClick(View view, URLSpan urlSpan) {
        DialogLauncher.show(activity, ProtocolsDialog.class, DialogLauncher.newParams()
                .put("protocol_url", urlSpan.getURL()));
    }

    /**
     * When the last unchecked item becomes checked, the select-all box is checked too. That fires
     * onCheckAllChanged, which re-checks all items with their listeners removed, so no loop forms.
     * When an item is unchecked while select-all is on, the flag turns the resulting select-all
     * event into a no-op, so the other items stay checked.
     */
    private void onItemCheckedChanged(CheckBox checkBoxAll, CompoundButton buttonView, boolean isChecked) {
        if (isAllItemsChecked()) {
            checkBoxAll.setChecked(true);
        } else {
            // 取消全选
            if (checkBoxAll.isChecked()) {
                // 跳过代码触发的事件
                skipCheckChange = true;
                checkBoxAll.setChecked(false);
            }
        }

        // The accept button follows only the required items, so optional agreements can stay
        // unchecked.
        CommonUtils.setFancyButtonEnable(activity, acceptButton, isRequiredItemsChecked());
    }

    /**
     * A user toggle of select-all sets every item to the same state, and the accept button is
     * enabled exactly when select-all is now checked.
     */
    private void onCheckAllChanged(CompoundButton.OnCheckedChangeListener onItemCheckListener, CompoundButton buttonView, boolean isChecked) {
        if (skipCheckChange) {
            skipCheckChange = false;
        } else {
            CommonUtils.setFancyButtonEnable(activity, acceptButton, isChecked);

            // 须临时解除监听才能进行全选操作
            setItemListeners(null);
            setItemsChecked(isChecked);
            setItemListeners(onItemCheckListener);
        }
    }

    /**
     * Success is reported before the branch, so the listener hears onSuccess in both modes. In the
     * email-enabled mode the dialog is not finished here, and the map is only stored in Global.
     */
    public final void onAgreeClicked() {
        StatusManager.getInstance().leavePage(PageType.PAGE_PROTOCOL);

        if (statusListener != null) {
            statusListener.onSuccess();
        }

        if (!EmailFuncType.isEnabled(funcType)) {
            submitAgreement();

            finish();
        } else {
            Global.getInstance().setProtocolMap(buildProtocolMap());
        }
    }

    /**
     * Maps each agreement type to 1 if its box is checked and to 0 otherwise. For example, rows of
     * type A checked and type B unchecked give {A=1, B=0}. Rows that share a type keep the last
     * row's value.
     */
    public final HashMap<String, Object> buildProtocolMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (ItemHolder holder : itemHolders) {
            map.put(holder.item.getType(), holder.checkBox.isChecked() ? 1 : 0);
        }

        return map;
    }

    /**
     * Returns true for an empty holder list, as isRequiredItemsChecked does.
     */
    public final boolean isAllItemsChecked() {
        for (ItemHolder holder : itemHolders) {
            if (!holder.checkBox.isChecked()) {
                return false;
            }
        }

        return true;
    }

    public final boolean isRequiredItemsChecked() {
        for (ItemHolder holder : itemHolders) {
            if (holder.item.isRequired() && !holder.checkBox.isChecked()) {
                return false;
            }
        }

        return true;
    }

    public final void setItemListeners(CompoundButton.OnCheckedChangeListener listener) {
        for (ItemHolder holder : itemHolders) {
            holder.checkBox.setOnCheckedChangeListener(listener);
        }
    }

    public final void setItemsChecked(boolean isChecked) {
        for (ItemHolder holder : itemHolders) {
            holder.checkBox.setChecked(isChecked);
        }
    }

    @Override
    public void setupViews() {
        // The page is entered here and left in onAgreeClicked.
        StatusManager.getInstance().enterPage(PageType.PAGE_PROTOCOL);
        CheckBox checkBoxAll = findTaggedView(R.id.cb_protocol_all);
        LinearLayout protocolContainer = findTaggedView(R.id.ll_protocol_container);

        // The list is marked agreed before any row is built, whatever the user later chooses.
        protocolItems.setAgreed(true);
        List<AgreementList.Agreement> protocolItemList = protocolItems.getAgreements();
        // With no agreement list the dialog reports success and finishes at once, without building
        // rows or wiring the buttons.
        if (protocolItemList == null) {
            Log.d(TAG, "protocolItems == null");
            if (statusListener != null) {
                statusListener.onSuccess();
            }
            finish();
            return;
        }
        // Only the first three agreements get rows. With five agreements, items 3 and 4 are
        // neither shown nor included in buildProtocolMap.
        for (int i = 0, count = Math.min(protocolItemList.size(), 3); i < count; i++) {
            AgreementList.Agreement item = protocolItemList.get(i);
            View viewItem = LayoutInflater.from(activity)
                    .inflate(ResUtils.id(activity, R.layout.hg_sdk_dialog_protocol_item), protocolContainer, false);
            CheckBox checkBox = viewItem.findViewById(ResUtils.id(activity, R.id.cb_protocol_new));
            TextView textView = viewItem.findViewById(ResUtils.id(activity, R.id.tv_protocol_new));

            protocolContainer.addView(viewItem);

            TextHelper.setLinkedText(activity, textView, item.getText(), item.getUrls(), this::onLinkClick);

            itemHolders.add(new ItemHolder(checkBox, textView, item));
        }

        // Both listeners reach checkBoxAll through their lambdas, and the item listener is kept so
        // onCheckAllChanged can reattach it after a bulk change.
        CompoundButton.OnCheckedChangeListener onItemCheckListener = (buttonView, isChecked) -> onItemCheckedChanged(checkBoxAll, buttonView, isChecked);
        setItemListeners(onItemCheckListener);

        checkBoxAll.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckAllChanged(onItemCheckListener, buttonView, isChecked));
        acceptButton = findTaggedView(R.id.btn_accept);
        cancelButton = findTaggedView(R.id.btn_cancel);

        // Accept starts disabled even when no agreement is required, since no check event has run
        // yet.
        CommonUtils.setFancyButtonEnable(activity, acceptButton, false);

        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The email-enabled mode shows cancel and the agree label; otherwise cancel is hidden and
        // accept uses the start label.
        if (EmailFuncType.isEnabled(funcType)) {
            cancelButton.setVisibility(View.VISIBLE);
            acceptButton.setText(getStringById(R.string.hg_str_agree));
        } else {
            cancelButton.setVisibility(View.GONE);
            acceptButton.setText(getStringById(R.string.hg_str_protocol_start));
        }
    }

    /**
     * Sends the type-to-0/1 map together with the list's access token. A successful response is
     * ignored, and a failure only shows its message in a toast. onAgreeClicked finishes the dialog
     * right after this call, without waiting for the response.
     */
    public final void submitAgreement() {
        HashMap<String, Object> params = buildProtocolMap();
        params.put("accessToken", protocolItems.getAccessToken());

        HttpClient.post(activity, ServerRegistry.ApiEndpoint.CONFIRM_AGREEMENT.getFullUrl(), params, new HttpCallback<BaseResponse>() {
            @Override
            public BaseResponse getResponseResultObject() {
                return new BaseResponse();
            }

            @Override
            public void onSuccess(BaseResponse response, boolean warning) {

            }

            @Override
            public void onFailure(int httpCode, String errorMsg) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // The tagged root is centred at the dialog width by the narrow width, inside a window that
        // setContentView stretches to the full screen.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                getDialogWidth(), getNarrowWidth()
        );
        lp.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(lp);
    }
}
