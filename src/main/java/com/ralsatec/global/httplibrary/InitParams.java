/*
 * Wraps one Context in a public field, to pass it as a single parameter.
 */
package com.ralsatec.global.httplibrary;

import android.content.Context;

public class InitParams {
    public Context context;

    public InitParams(Context context) {
        this.context = context;
    }
}
