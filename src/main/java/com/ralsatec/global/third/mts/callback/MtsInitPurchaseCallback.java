/*
 * Implements a Kotlin one-argument function that casts its argument to NewPurchaseResult and
 * passes it, with the dispatcher captured at construction, to ThirdMtsUtil.onNewPurchase. It holds
 * no Context and always returns null.
 */
package com.ralsatec.global.third.mts.callback;

import com.ralsatec.global.third.mts.ThirdMtsUtil;

import kotlin.jvm.functions.Function1;

import ru.appbazar.sdk.api.SdkApiClientDispatcher;
import ru.appbazar.sdk.model.NewPurchaseResult;

public final class MtsInitPurchaseCallback implements Function1 {
    public final SdkApiClientDispatcher dispatcher;

    public MtsInitPurchaseCallback(SdkApiClientDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invoke(Object purchase) {
        ThirdMtsUtil.onNewPurchase(this.dispatcher, (NewPurchaseResult) purchase);
        return null;
    }
}
