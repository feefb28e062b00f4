/*
 * runOnUiThread runs the task inline when called on the main thread, so it finishes before the
 * call returns; from any other thread it is only queued.
 */
package com.ralsatec.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppUtils {

    /** The app's label. */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
