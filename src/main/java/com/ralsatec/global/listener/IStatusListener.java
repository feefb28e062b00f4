/*
 * Callback for an operation's outcome: onSuccess, or onFailed with a message.
 */
package com.ralsatec.global.listener;

public interface IStatusListener {
    void onSuccess();

    void onFailed(String msg);
}
