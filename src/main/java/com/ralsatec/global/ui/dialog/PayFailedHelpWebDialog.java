/*
 * Web dialog that loads the URL from the "helpUrl" parameter and shows the help header in place of
 * the default one. Page load events are ignored, and destroying the dialog closes the whole
 * payment page stack.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.ralsatec.global.pay.callback.page.PageStackManager;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

public class PayFailedHelpWebDialog extends BaseWebDialog {

    public PayFailedHelpWebDialog(Activity ctx) {
        super(ctx);
    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onLoadError(String url) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying this dialog also closes every page the payment flow stacked for this
        // activity.
        PageStackManager.closeAll(activity);
    }

    @Override
    public void setParams(Map<String, Object> args) {
        super.setParams(args);
        this.url = getParam("helpUrl");
        Logger.d("helpUrl:" + this.url);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        this.defaultHeader.setVisibility(View.GONE);
        this.helpHeader.setVisibility(View.VISIBLE);
    }
}
