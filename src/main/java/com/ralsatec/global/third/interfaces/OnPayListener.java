/*
 * Pay outcome callbacks. ThirdMts sends them on the main thread, and an unsupported channel gets
 * onPayFailed.
 */
package com.ralsatec.global.third.interfaces;

import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.PayResult;

public interface OnPayListener {
    void onPaySucceed(ThirdChannel channel, PayResult result);

    void onPayFailed(ThirdChannel channel, String message);

    void onPayCancel(ThirdChannel channel);
}
