package com.ralsatec.global.status;

/**
 * Flags of the SDK's state that outlive a screen.
 */
public enum SdkStatus {
    /** A login screen was started and has not reported yet. */
    START_LOGIN,
    /** The login tip was already shown, so the login result is reported at once. */
    SHOW_LOGIN_TIP
}
