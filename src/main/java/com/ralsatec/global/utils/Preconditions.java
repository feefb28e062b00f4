/*
 * Guard helpers that throw IllegalStateException when a condition fails or a reference is null.
 * checkNotNull appends " is null" to its message.
 */
package com.ralsatec.global.utils;

public class Preconditions {
    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }
	public static <T> T checkNotNull(T reference, String errorMessageTemplate) {
		if (reference == null) {
			throw new IllegalStateException(errorMessageTemplate + " is null");
		}
		return reference;
	}
}
