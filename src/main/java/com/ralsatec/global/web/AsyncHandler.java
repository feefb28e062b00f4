/*
 * Called by AsyncInvokeBridge; a null result reaches the page as an empty string.
 */
package com.ralsatec.global.web;

/** A method the page calls with a callback; the result goes back to that callback as text. */
public interface AsyncHandler {

    Object invoke(JsBridge bridge, String handlerName, String data);
}
