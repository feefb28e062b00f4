/*
 * Writes one debug line under the tag "hgsdk.action": the context's simple class name and a space,
 * then the action. A null context gives the action alone, e.g. "LoginDialog tap" or just "tap".
 */
package com.ralsatec.global.utils;

import android.content.Context;

/**
 * Records a user action (e.g. the time of a tap) through Logger.
 */
public class ActionLogger {
    public static void log(Context context, String action) {
        Logger.d("hgsdk.action", (context == null ? "" : context.getClass().getSimpleName() + " ") + action);
    }
}
