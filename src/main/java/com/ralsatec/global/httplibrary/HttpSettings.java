/*
 * A single shared object of mutable public settings that RequestCall reads at the start of each
 * request.
 */
package com.ralsatec.global.httplibrary;

/**
 * Process-wide HTTP settings read by every request.
 */
public class HttpSettings {
    private static final HttpSettings instance = new HttpSettings();

    /**
     * When null, RequestCall sets no User-Agent header and the connection's default is used.
     */
    public String userAgent;
    /**
     * When on, RequestCall logs the method and URL of every request.
     */
    public boolean logEnabled;
    public boolean retryEnabled = true;
    /**
     * Passed to setUseCaches on each connection; off by default.
     */
    public boolean cacheEnabled;

    public static HttpSettings getInstance() {
        return instance;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
}
