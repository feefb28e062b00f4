/*
 * Groups request options. The setters do not touch this object's fields; they forward to the
 * shared HttpSettings.getInstance(), so every RequestSettings instance changes the same global
 * settings.
 */
package com.ralsatec.global.httplibrary;

import java.util.HashMap;
import java.util.Map;

public class RequestSettings {

    /**
     * Default values; no shown method reads or changes these fields.
     */
    public int maxRetries = 1;
    public boolean debugEnabled = false;
    public boolean cacheEnabled = true;
    public long maxCacheAge = -1;
    public Map<String, String> extraHeaders = new HashMap<String, String>();

    public HttpSettings settings;

    public RequestSettings() {
        // Taken once at construction; all setters below write through it.
        settings = HttpSettings.getInstance();
    }

    public void setUserAgent(String userAgent) {
        settings.setUserAgent(userAgent);
    }

    public void setLogEnabled(boolean enable) {
        settings.setLogEnabled(enable);
    }

    /**
     * 设置是否打开重试
     *
     */
    public void setRetryEnabled(boolean enable) {
        settings.setRetryEnabled(enable);
    }

    public void setCacheEnabled(boolean enable) {
        settings.setCacheEnabled(enable);
    }
}
