/*
 * HttpApi.getWebInfo calls one of these for each reply it gets.
 */
package com.ralsatec.listener;

/** Answer of the server's web info request. */
public interface IGetWebInfo {

    void onFailed(int code, String message);

    /** The page's web info as JSON text. */
    void onSuccess(String json);
}
