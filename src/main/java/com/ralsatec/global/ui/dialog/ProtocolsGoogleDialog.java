/*
 * Starts a third-party login instead of showing content: it has no layout and no views, and
 * setParams reads the integer "K_THIRD" param and passes it to
 * AccountLoginManager.loginWithThirdType.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;

import com.ralsatec.global.manager.AccountLoginManager;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;

import java.util.Map;

public class ProtocolsGoogleDialog extends BaseDialog {
    public int thirdType;

    public ProtocolsGoogleDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void setupViews() {}

    @Override
    public void setParams(Map<String, Object> params) {
        // Any exception, such as a missing or non-integer "K_THIRD", is printed and the login is
        // not started.
        try {
            super.setParams(params);
            thirdType = (int) params.get("K_THIRD");
            AccountLoginManager.loginWithThirdType(activity, thirdType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
