/*
 * Reports whether the device has a connected network, using the active network from
 * ConnectivityManager.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the device has a connected network; when the state cannot be read, the device is
     * taken as connected.
     */
    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }
}
