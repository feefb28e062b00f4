/*
 * Writes a throwable's full stack trace to the SDK log at error level under Logger.TAG.
 */
package com.ralsatec.global.utils;

import android.util.Log;

public class ErrorUtils {

    /**
     * Logs the throwable with its stack trace; a null throwable is ignored.
     */
    public static void printExceptionInfo(Throwable t) {
        if (t != null) {
            Logger.e(Logger.TAG, Log.getStackTraceString(t));
        }
    }
}
