/*
 * Implements a Kotlin one-argument function that forwards an error to the held ThirdMts via
 * onError, casting the argument to Throwable and returning null.
 */
package com.ralsatec.global.third.mts.callback;

import com.ralsatec.global.third.mts.ThirdMts;

import kotlin.jvm.functions.Function1;

public final class MtsErrorCallback implements Function1 {
    public final ThirdMts mts;

    public MtsErrorCallback(ThirdMts thirdMts) {
        this.mts = thirdMts;
    }

    @Override
    public final Object invoke(Object error) {
        mts.onError((Throwable) error);
        return null;
    }
}
