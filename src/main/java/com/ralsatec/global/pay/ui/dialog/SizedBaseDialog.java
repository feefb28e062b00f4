/*
 * Sizes a plain dialog's window each time the dialog starts, using two overridable methods that
 * default to the full screen in pixels. Subclasses override the size methods to scale the window
 * and set their own content view.
 */
package com.ralsatec.global.pay.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Plain dialog whose window size comes from getWindowWidth/getWindowHeight (the screen size unless
 * a subclass scales it), applied when the dialog starts. Subclasses set their own content.
 */
public class SizedBaseDialog extends Dialog {
    /**
     * The activity that was passed to the constructor; the size methods read its display metrics.
     */
    public Context context;

    public SizedBaseDialog(Activity activity) {
        super(activity);
        this.context = activity;
    }

    /**
     * Full screen width in pixels; override to return a scaled width.
     */
    public int getWindowWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getWindowHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The window can be null, in which case the default size stays. Because sizing runs on
        // every start, a changed size takes effect the next time the dialog is shown.
        if (getWindow() != null) {
            getWindow().setLayout(getWindowWidth(), getWindowHeight());
        }
    }
}
