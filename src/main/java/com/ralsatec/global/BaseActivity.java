/*
 * Base activity for the SDK's screens. It wraps the base context through ContextUtils on API 24
 * and up. It prepares the window before the framework's onCreate and applies the window style
 * after it, and again each time the window gains focus.
 */
package com.ralsatec.global;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ralsatec.global.utils.ContextUtils;
import com.ralsatec.global.utils.WindowUtils;
import com.ralsatec.global.view.dialog.host.BackHandlingActivity;

public class BaseActivity extends Activity implements BackHandlingActivity {

    /**
     * Returns base unchanged below API level 24 (N), so ContextUtils.wrap only runs on N or later;
     * attachBaseContext passes the result to the framework.
     */
    public Context wrapContext(Context base) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ContextUtils.wrap(base);
        }
        return base;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(wrapContext(base));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Preparation runs before super.onCreate and styling after it, so the style is applied to
        // a window the framework has already set up.
        WindowUtils.prepareWindow(getWindow());
        super.onCreate(savedInstanceState);
        WindowUtils.applyWindowStyle(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapply the window style whenever the activity regains focus
        if (hasFocus) {
            WindowUtils.applyWindowStyle(getWindow());
        }
    }
}
