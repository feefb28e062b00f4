/*
 * The single callback the SDK calls with a result Intent, for the game or for a screen.
 */
package com.ralsatec.global;

import android.content.Intent;

/**
 * Result of an SDK call for the game or a screen: the Intent carries "state" (int, 0 = success)
 * and "msg", and, for a login, "uid", "token" and "userType".
 */
public interface OnResultListener {
    void onResult(Intent data);
}
