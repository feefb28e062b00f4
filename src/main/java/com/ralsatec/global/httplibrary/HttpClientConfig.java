/*
 * Connection and read timeouts in milliseconds, made through a Builder that starts both at 10000
 * (ten seconds).
 */
package com.ralsatec.global.httplibrary;

import com.ralsatec.global.httplibrary.request.RequestCall;

/**
 * Timeouts shared by every call; newCall binds a request to them.
 */
public class HttpClientConfig {
    public int connectTimeout;
    public int readTimeout;

    public HttpClientConfig(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    public RequestCall newCall(HttpRequest request) {
        // Only pairs the request with these timeouts; nothing is sent until execute is called on
        // the returned RequestCall.
        return new RequestCall(this, request);
    }

    public static class Builder {
        /**
         * Passed straight to HttpURLConnection, where 0 means waiting without limit.
         */
        public int connectTimeout = 10000;
        public int readTimeout = 10000;

        public Builder connectTimeout(int ms) {
            this.connectTimeout = ms;
            return this;
        }

        public Builder readTimeout(int ms) {
            this.readTimeout = ms;
            return this;
        }

        public HttpClientConfig build() {
            return new HttpClientConfig(this);
        }
    }
}
