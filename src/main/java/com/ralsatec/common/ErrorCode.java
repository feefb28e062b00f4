/*
 * Error values of the web container, each with a numeric code and a fixed English text.
 */
package com.ralsatec.common;

import android.content.Context;

/**
 * Errors of the web container, shown as "code:message".
 */
public enum ErrorCode {
    NET_ERROR(-1, "network error");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCodeAndMessage(Context context) {
        // NET_ERROR gives "-1:network error" whatever the device language.
        return code + ":" + message;
    }
}
