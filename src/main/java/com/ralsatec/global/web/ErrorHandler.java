/*
 * The default onReceivedError only forwards the error, so an implementer can override it to filter
 * errors before onError; the boolean is returned unchanged.
 */
package com.ralsatec.global.web;

/**
 * Told of a page load error. Implementers override onError; BridgeWebViewClient calls
 * onReceivedError, which hands the error on to it.
 */
public interface ErrorHandler {

    boolean onError(JsBridge bridge, int errorCode, String description, String failingUrl);

    default boolean onReceivedError(JsBridge bridge, int errorCode, String description, String failingUrl) {
        return onError(bridge, errorCode, description, failingUrl);
    }
}
