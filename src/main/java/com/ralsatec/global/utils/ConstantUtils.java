package com.ralsatec.global.utils;

import android.content.Context;

/**
 * Flags shared between the login screens and the SDK calls.
 */
public class ConstantUtils {
    /** Set by SDKManager.logout; the next login screen then offers the login history. */
    public static boolean hasInvokeSdkLogout = false;
    /** Whether the current login started as an auto-login. */
    public static boolean sIsAutoLogin = false;
    /** Set when the account-deletion page deleted the account. */
    public static boolean sIsAutoAccountDelete = false;
    /** The game's activity that started the current login. */
    public static Context sLoginContext;
}
