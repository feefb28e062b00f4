/*
 * Same contract as HttpCallback but bound to this package's BaseResponse; doRequest takes this
 * type.
 */
package com.ralsatec.global.httplibrary;

public interface ResultCallback<T extends BaseResponse> {

    void onFailure(int errorCode, String msg);
    void onSuccess(T result, boolean warning);

    T getResponseResultObject();
}
