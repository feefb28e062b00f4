/*
 * Each constant carries a fixed negative code grouped by area and an English text. The groups are
 * -1 for the network, -10s for login, -20s for binding and -30s for pay. The Context overloads
 * return that same text, so the message does not change with the locale.
 */
package com.ralsatec.global.common;

import android.content.Context;

/**
 * Errors the SDK reports to the user and to the game: a code and a short text.
 */
public enum ErrorMessage {
    NETWORK_ERROR(-1, "Network error, please try again."),
    LOGIN_FIRST(-10, "Please log in first."),
    LOGIN_ENTER_PASSWORD(-11, "Please enter a valid password."),
    LOGIN_PASSWORD_NOT_SAME(-12, "The passwords do not match."),
    LOGIN_GOOGLE_TOKEN_EMPTY(-13, "Google sign-in returned no token."),
    BIND_FAILED(-20, "Binding failed."),
    BIND_ERROR(-21, "Binding error."),
    TOURISTS_BIND_FAILED(-22, "Guest account binding failed."),
    PAY_FAILED(-30, "Payment failed."),
    PAY_NO_PAYMENT(-31, "No payment method is available."),
    PAY_VALID_PAYMENT(-32, "No valid payment method."),
    PAY_TICKET_NULL(-33, "No payment ticket found.");

    private final int code;
    private final String message;

    ErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage(Context context) {
        return message;
    }

    public String getString(Context context) {
        return getMessage(context);
    }

    /**
     * The text shown to the user, with the code.
     */
    public CharSequence getDisplayText(Context context) {
        // For NETWORK_ERROR this gives "Network error, please try again. (-1)".
        return getMessage(context) + " (" + code + ")";
    }
}
