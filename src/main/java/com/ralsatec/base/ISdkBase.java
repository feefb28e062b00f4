package com.ralsatec.base;

/**
 * A channel's SDK implementation, handed to the extend-API fallbacks.
 */
public interface ISdkBase {
}
