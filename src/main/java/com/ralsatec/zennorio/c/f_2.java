/*
 * It has one abstract method, so lambdas can implement it, as the tests do.
 */
package com.ralsatec.zennorio.c;

/**
 * Cloud-game converter: turns one argument into the value handed back to the caller.
 */
public interface f_2 {

    Object a(Object argument);
}
