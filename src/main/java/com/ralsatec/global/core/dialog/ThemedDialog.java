/*
 * Passes the theme resource id straight to Dialog(Context, int), so the caller's theme sets the
 * window's look from construction on.
 */
package com.ralsatec.global.core.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog built with an explicit theme. It adds no behaviour of its own, so setContentView and
 * findViewById stay the platform's.
 */
public class ThemedDialog extends Dialog {
    public ThemedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
