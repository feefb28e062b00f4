/*
 * Formats a history row's login timestamp, in milliseconds since the epoch, as a short date and
 * time in the locale of the context's current configuration.
 */
package com.ralsatec.global.oversea;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

/**
 * Last-login time of a history row in the device's locale; "" (row shows no time) when unknown.
 */
public class LoginTimeFormatter {

    public static String formatLoginTime(Context context, long loginTime) {
        // Zero or negative times count as unknown.
        if (loginTime <= 0) {
            return "";
        }
        // A new formatter is built on every call: DateFormat instances are not thread-safe, and
        // the configured locale can change between calls.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
                context.getResources().getConfiguration().locale);
        return format.format(new Date(loginTime));
    }
}
