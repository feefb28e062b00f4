/*
 * Callback contract typed on the domain package's BaseResponse: it reports failure or success, and
 * it supplies the empty result object to parse into.
 */
package com.ralsatec.global.httplibrary;

public interface HttpCallback<T extends com.ralsatec.global.domain.BaseResponse> {

    void onFailure(int errorCode, String msg);
    void onSuccess(T result, boolean warning);

    T getResponseResultObject();
}
