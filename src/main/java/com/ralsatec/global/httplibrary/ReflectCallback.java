/*
 * Callback base that creates its empty result object by reflection from the given class, so
 * subclasses only handle onSuccess and onFailure.
 */
package com.ralsatec.global.httplibrary;

import com.ralsatec.global.domain.BaseResponse;

public abstract class ReflectCallback<T extends BaseResponse> implements HttpCallback<T> {

    private Class<T> resultTClass;

    public ReflectCallback(Class<T> resultTClass) {
        this.resultTClass = resultTClass;
    }

    @Override
    public T getResponseResultObject() {
        T result = null;
        try {
            // Needs an accessible no-argument constructor. On any failure the trace is printed and
            // null is returned.
            result = resultTClass.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
