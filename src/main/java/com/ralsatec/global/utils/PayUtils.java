/*
 * Opens pay links in outside apps and cleans up the order numbers that pay pages report;
 * openPayUri only forwards to openUri.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralsatec.global.third.interfaces.OnPayListener;

/**
 * Helpers of the web pay pages.
 */
public class PayUtils {

    /**
     * Opens a pay link in the app that handles it (a wallet or the browser). The result comes
     * back through the order status check; a link no app opens fails the payment.
     */
    public static void openUri(Activity activity, Uri uri, OnPayListener listener) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // CATEGORY_BROWSABLE limits the match to activities that accept links opened from a
            // browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            if (listener != null) {
                listener.onPayFailed(null, e.getMessage());
            }
        }
    }

    public static void openPayUri(Activity activity, Uri uri, OnPayListener listener) {
        openUri(activity, uri, listener);
    }

    /**
     * The order number a pay page reports, without surrounding blanks or quotes.
     */
    public static String parseOrderNumber(String number) {
        if (number == null) {
            return null;
        }
        String value = number.trim();
        // Only one pair of enclosing quotes is removed after trimming: ' "A1" ' becomes A1. A lone
        // '"' (length 1) is returned as it is.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }
}
