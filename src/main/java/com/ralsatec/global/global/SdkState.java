/*
 * Holds one process-wide flag that is false until something sets it.
 */
package com.ralsatec.global.global;

/**
 * Whether the SDK was initialised (SDKManager.init ran and the server answered INIT).
 */
public class SdkState {
    /**
     * Volatile, so a value written on one thread is seen by readers on any other.
     */
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        SdkState.enabled = enabled;
    }
}
