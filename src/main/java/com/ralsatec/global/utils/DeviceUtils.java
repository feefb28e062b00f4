package com.ralsatec.global.utils;

import android.content.Context;

/**
 * Device facts the pay channel filters use.
 */
public class DeviceUtils {
    public static final int DEVICE_PHONE = 1;
    public static final int DEVICE_TABLET = 2;

    /** The IP region code of the device, as the server reported it; 0 when unknown. */
    private static volatile int ipRegionCode;

    /** DEVICE_TABLET when the smallest screen side is 600dp or more, else DEVICE_PHONE. */
    public static int getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? DEVICE_TABLET : DEVICE_PHONE;
    }

    public static int getIpRegionCode(Context context) {
        return ipRegionCode;
    }

    public static void setIpRegionCode(int code) {
        ipRegionCode = code;
    }
}
