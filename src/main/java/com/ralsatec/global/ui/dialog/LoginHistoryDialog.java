/*
 * Lists the saved logins from CommonUtils.getHistoryUserList and handles two kinds of click on
 * them. The ListView's row click starts a login with that entry, while the adapter's own
 * ItemClickListener reports a delete. Both paths share the adapter's items list: a delete removes
 * the entry from it and from LoginHistoryUtils, and the login chooser takes over once it is empty.
 * Close and back both set the global login-close flag before closing every dialog.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.bean.LoginHistoryItem;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.manager.AccountLoginManager;
import com.ralsatec.global.ui.adapter.LoginHistoryAdapter;
import com.ralsatec.global.ui.dialog.manger.NormalBaseDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.LoginHistoryUtils;

/**
 * The saved logins: a row logs in again with that account, its delete area forgets it, and
 * "other account" opens the login chooser.
 */
public class LoginHistoryDialog extends NormalBaseDialog implements AdapterView.OnItemClickListener,
        LoginHistoryAdapter.ItemClickListener {

    public View closeView;
    public View otherAccountView;
    public ListView listView;
    public LoginHistoryAdapter adapter;

    public LoginHistoryDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_login_history;
    }

    @Override
    public void setupViews() {
        closeView = findTaggedView(R.id.img_close);
        closeView.setOnClickListener(this);
        otherAccountView = findTaggedView(R.id.txt_other_account);
        otherAccountView.setOnClickListener(this);
        listView = findTaggedView(R.id.lv_login_history);
        // The list is read once, when the views are built; later deletes edit adapter.items
        // directly instead of reloading it.
        adapter = new LoginHistoryAdapter(activity, CommonUtils.getHistoryUserList(activity));
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == closeView) {
            onCloseClicked();
        } else if (v == otherAccountView) {
            // The chooser opens over this list with show, not replaceDialog, so the history dialog
            // is not replaced here.
            DialogLauncher.show(activity, LoginDialog.class, DialogLauncher.newArgs().put("key_overlay", true));
        }
    }

    /**
     * A row: log in again with that account.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LoginHistoryItem item = adapter.getItem(position);
        // A position with no item is ignored, and no loading is shown.
        if (item == null) {
            return;
        }
        showLoading();
        AccountLoginManager.loginWithHistory(activity, item, new OnResultListener() {
            @Override
            public void onResult(Intent data) {
                dismissLoading();
                String msg = data.getStringExtra("msg");
                // A missing "state" extra reads as -1 and so counts as a failure. Success shows
                // nothing here, and a failure with an empty message shows no toast.
                if (data.getIntExtra("state", -1) != 0 && !TextUtils.isEmpty(msg)) {
                    CommonUtils.showToast(activity, msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * The delete area of a row: forget that login; with none left, the login chooser replaces
     * this list.
     */
    @Override
    public void onItemClick(LoginHistoryItem historyItem) {
        // The stored entry goes first, by suid. Then the same object leaves the adapter's list
        // (List.remove matches by equals), and notifyDataSetChanged redraws the rows.
        LoginHistoryUtils.removeLoginUser(activity, historyItem.suid);
        adapter.items.remove(historyItem);
        adapter.notifyDataSetChanged();
        // Example: deleting the only saved login leaves the list empty, so the chooser replaces
        // this dialog instead of leaving an empty list on screen.
        if (adapter.items.isEmpty()) {
            DialogLauncher.replaceDialog(activity, LoginDialog.class, DialogLauncher.newArgs().put("key_overlay", true), true);
        }
    }

    @Override
    public void onCloseClicked() {
        // The flag is set before the dialogs close; back takes this same path.
        Global.getInstance().setLoginClose(true);
        DialogLauncher.closeAll(activity);
    }

    @Override
    public void onBackPressed() {
        onCloseClicked();
    }
}
