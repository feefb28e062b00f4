package com.ralsatec.global.httplibrary;

/**
 * Root of the domain models, so that every model can be the result type of a ResultCallback.
 */
public abstract class JsonEntity extends BaseResponse {
}
