/*
 * Sorts the device into phone or tablet from its screen configuration, for the pay channel
 * filters.
 */
package com.ralsatec.global.utils;

import android.content.Context;

/**
 * Device facts the pay channel filters use.
 */
public class DeviceUtils {
    public static final int DEVICE_PHONE = 1;
    public static final int DEVICE_TABLET = 2;

    /** DEVICE_TABLET when the smallest screen side is 600dp or more, else DEVICE_PHONE. */
    public static int getDeviceType(Context context) {
        // The smallest side in dp decides, so rotation does not matter: 599 gives DEVICE_PHONE and
        // 600 gives DEVICE_TABLET.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? DEVICE_TABLET : DEVICE_PHONE;
    }

    /** The IP region code of the device: 0 (unknown), as no answer the SDK gets reports it. */
    public static int getIpRegionCode(Context context) {
        return 0;
    }
}
