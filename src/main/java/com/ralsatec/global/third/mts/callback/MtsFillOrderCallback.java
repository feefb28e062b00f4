/*
 * Implements a Kotlin one-argument function that passes a fill-order SdkRequestResult to
 * ThirdMtsUtil.onFillOrderResult, together with the Context and dispatcher captured at
 * construction. The argument is cast, so any other type throws ClassCastException, and invoke
 * always returns null.
 */
package com.ralsatec.global.third.mts.callback;

import android.content.Context;

import com.ralsatec.global.third.mts.ThirdMtsUtil;

import kotlin.jvm.functions.Function1;

import ru.appbazar.sdk.api.SdkApiClientDispatcher;
import ru.appbazar.sdk.model.SdkRequestResult;

public final class MtsFillOrderCallback implements Function1 {
    public final Context context;
    public final SdkApiClientDispatcher dispatcher;

    public MtsFillOrderCallback(Context context, SdkApiClientDispatcher dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invoke(Object result) {
        ThirdMtsUtil.onFillOrderResult(this.context, this.dispatcher, (SdkRequestResult) result);
        return null;
    }
}
