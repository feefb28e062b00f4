/*
 * Called by SyncInvokeBridge; a null result reaches the page as null.
 */
package com.ralsatec.global.web;

/** A method the page calls and waits for; the result goes back to the page as text. */
public interface SyncHandler {

    Object invoke(JsBridge bridge, String method, String data);
}
