/*
 * Implements a Kotlin one-argument function that forwards a failure to the held ThirdMts via
 * onFailure, casting the argument to Throwable and returning null.
 */
package com.ralsatec.global.third.mts.callback;

import com.ralsatec.global.third.mts.ThirdMts;

import kotlin.jvm.functions.Function1;

public final class MtsFailureCallback implements Function1 {
    public final ThirdMts mts;

    public MtsFailureCallback(ThirdMts thirdMts) {
        this.mts = thirdMts;
    }

    @Override
    public final Object invoke(Object failure) {
        mts.onFailure((Throwable) failure);
        return null;
    }
}
