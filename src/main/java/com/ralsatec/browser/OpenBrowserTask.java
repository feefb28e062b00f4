/*
 * Starts fetching page data for a web id on the UI thread. It reports the open and stores the
 * callback in SdkManager for BrowserActivity to use later. It then shows a loading indicator and
 * asks HttpApi for the web info, whose result arrives in WebInfoCallback.
 */
package com.ralsatec.browser;

import android.app.Activity;

import com.ralsatec.analyze.Analytics;
import com.ralsatec.http.HttpApi;
import com.ralsatec.listener.IBrowserCallback;
import com.ralsatec.utils.LoadingUtils;
import com.ralsatec.utils.SdkManager;

/**
 * 打开browser的任务
 */

class OpenBrowserTask implements Runnable {
    final Activity activity;
    final String webId;
    final IBrowserCallback callback;

    OpenBrowserTask(Activity activity, String webId, IBrowserCallback callback) {
        this.activity = activity;
        this.webId = webId;
        this.callback = callback;
    }

    @Override
    public void run() {

        //统计
        Analytics.reportBrowserOpen(this.activity, this.webId);
        //保存
        SdkManager.getInstance().setBrowserCallback(this.callback);

        LoadingUtils.show(this.activity);

        HttpApi.getInstance().getWebInfo(this.activity, this.webId, new WebInfoCallback(this));

    }
}
