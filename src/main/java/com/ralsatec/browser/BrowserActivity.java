/*
 * Hosts the Browser dialog. launch starts this activity with the page JSON and an optional web id.
 * onCreate sets the screen orientation from the parsed WebInfo, then calls Browser.showBrowser
 * with the callback kept in SdkManager. Activity results, such as file chooser picks, are
 * forwarded to the shown dialog through Browser.dispatchActivityResult.
 */
package com.ralsatec.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralsatec.global.BaseActivity;
import com.ralsatec.utils.SdkManager;

import org.json.JSONObject;

public class BrowserActivity extends BaseActivity {


    // keys for intent extras
    private static final String WEB_ID_KEY = "webId";
    private static final String JSON_STR_KEY = "jsonStr";

    // stable TAG constant
    private static final String TAG = "framelib." + BrowserActivity.class.getSimpleName();

    /* 启动Activity */
    public static void launch(final Context context, final String webId, final String jsonStr) {
        // The intent is built and started on the main thread; calls from other threads are posted
        // to the context's main looper.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra(JSON_STR_KEY, jsonStr);
                // An empty web id is left out, so onCreate reads null for it.
                if (!TextUtils.isEmpty(webId)) intent.putExtra(WEB_ID_KEY, webId);
                context.startActivity(intent);
            }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            new Handler(context.getMainLooper()).post(r);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理返回值
        Browser.dispatchActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //拿到Intent Extra
        Intent i = getIntent();
        if (i == null) {
            Log.d(TAG, "intent is null..finish");
            finish();
            return;
        }
        String jsonStr = i.getStringExtra(JSON_STR_KEY);
        String webId = i.getStringExtra(WEB_ID_KEY);

        // Missing or empty JSON ends the activity before any dialog is created.
        if (TextUtils.isEmpty(jsonStr)) {
            Log.d(TAG, "jsonStr is null..finish:" + jsonStr);
            finish();
            return;
        }

        //设置显示方向
        try {

            WebInfo info = WebInfo.parse(new JSONObject(jsonStr));

            // Any non-zero orientation locks portrait, which may flip with the sensor; zero locks
            // landscape.
            if (info.getOrientation() != 0) {
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);   //纵向
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  //横向
            }
        } catch (Throwable ex) {
            Log.d(TAG, "parse jsonStr is error..finish:" + jsonStr);
            ex.printStackTrace();
            finish();
        }
        //显示一个Browser
        Log.d(TAG, "start open browser");
        // The callback is the one that OpenBrowserTask or openBrowserByJson stored in SdkManager.
        Browser.showBrowser(BrowserActivity.this, webId, jsonStr, SdkManager.getInstance().getBrowserCallback());
    }

}
