/*
 * Each method passes its arguments straight to TextHelper unchanged; no checks or state live here.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * View helpers of the dialogs; the work is TextHelper's.
 */
public class UiUtils {
    public static void hideKeyboard(Activity activity, View view) {
        TextHelper.hideKeyboard(activity, view);
    }

    /**
     * The email register agreement text with its links.
     */
    public static void initProtocolText(Activity activity, TextView textView) {
        TextHelper.setEmailRegisterAgreement(activity, textView);
    }
}
