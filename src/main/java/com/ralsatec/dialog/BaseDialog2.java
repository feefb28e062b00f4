/*
 * Thin Dialog subclass that only passes the theme resource on to Dialog's constructor.
 */
package com.ralsatec.dialog;

import android.app.Dialog;
import android.content.Context;

/** Base of the SDK's own full-window dialogs (the in-game browser): a Dialog with a theme. */
public class BaseDialog2 extends Dialog {

    public BaseDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }
}
