/*
 * Sign-in outcome callbacks, each naming the channel. ThirdController reports an unsupported
 * channel through onLoginFailed.
 */
package com.ralsatec.global.third.interfaces;

import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;

public interface OnLoginListener {
    void onLoginSucceed(ThirdChannel channel, LoginResult result);

    void onLoginFailed(ThirdChannel channel, String message);

    void onLoginCancel(ThirdChannel channel);
}
