/*
 * Receives the result of the web info request that OpenBrowserTask started, using that task's
 * activity, web id and callback. Either way it hides the loading indicator. It then launches
 * BrowserActivity with the returned JSON, or reports the failure through Browser.notifyFailed one
 * second later.
 */
package com.ralsatec.browser;

import android.util.Log;

import com.ralsatec.listener.IGetWebInfo;
import com.ralsatec.utils.LoadingUtils;

/**
 * 获取网页的具体Info
 */

class WebInfoCallback implements IGetWebInfo {

    private final OpenBrowserTask task;

    WebInfoCallback(OpenBrowserTask task) {
        this.task = task;
    }

    @Override
    public void onFailed(int code, String message) {

        Log.d("framelib.Browser", "web info...failed, code: " + code + ", msg: " + message);

        LoadingUtils.hide();

        //notify failed
        Browser.notifyFailed(task.activity, task.webId, message, task.callback);
    }

    @Override
    public void onSuccess(String json) {

        Log.d("framelib.Browser", "web info...success: " + json);

        LoadingUtils.hide();

        //启动一个Activity
        Browser.launchActivity(task.activity, task.webId, json);
    }
}
