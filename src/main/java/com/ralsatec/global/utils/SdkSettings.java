/*
 * Reads the server URL list from the app's manifest meta-data and, when at least one entry is an
 * http URL, hands the whole list to ServerRegistry. The context comes from Global, so
 * loadServerUrls has to run after Global holds one; before that it only logs and returns.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.global.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings the game puts in its manifest, for when its Config gives none.
 */
public class SdkSettings {
    /**
     * Manifest meta-data holding the server urls, separated by commas or new lines.
     */
    public static final String META_SERVER_URL = "hgsdk_server_url";

    /**
     * Created eagerly when the class loads; the object keeps no state of its own.
     */
    private static final SdkSettings instance = new SdkSettings();

    public static SdkSettings getInstance() {
        return instance;
    }

    /**
     * Puts the server urls of the manifest meta-data into ServerRegistry, read through the SDK's
     * context in Global. Without them the server list is left as it is.
     */
    public void loadServerUrls() {
        Context context = Global.getInstance().getContext();
        if (context == null) {
            Logger.e(Logger.TAG, "loadServerUrls: no context");
            return;
        }
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A manifest with no meta-data, or without this key, leaves value null, which ends in
            // the no-url log below.
            value = meta != null ? meta.getString(META_SERVER_URL) : null;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorUtils.printExceptionInfo(e);
        }
        List<String> urls = new ArrayList<String>();
        if (value != null) {
            for (String url : value.split("[,\\n]")) {
                if (ServerRegistry.isHttpUrl(url.trim())) {
                    urls.add(url.trim());
                }
            }
        }
        if (urls.isEmpty()) {
            Logger.e(Logger.TAG, "loadServerUrls: no server url in meta-data " + META_SERVER_URL);
            return;
        }
        ServerRegistry.setServerUrls(urls.toArray(new String[0]));
    }
}
