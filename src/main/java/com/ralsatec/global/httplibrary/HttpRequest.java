/*
 * Carries one request's url, method, headers and config, copied by reference from a
 * RequestBuilder. The builder defaults to GET with a newly built RequestConfig, and it refuses to
 * build without a url. Because build copies references, every request built from one builder
 * shares that builder's config and headers objects. HttpUtils relies on this when it reuses a
 * single builder across retries.
 */
package com.ralsatec.global.httplibrary;

public class HttpRequest {

    public String url;
    public RequestConfig config;
    public String method;
    public HttpHeaders headers;

    public HttpRequest(RequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.config = builder.config;
    }

    public RequestConfig getConfig() {
        return config;
    }

    public String getMethod() {
        return method;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static class RequestBuilder {
        public String url;
        public String method = "GET";
        public HttpHeaders headers;
        /**
         * Built once per builder, so later edits to this config show up in every request that
         * builder produces.
         */
        public RequestConfig config = new RequestConfig.Builder().build();

        public HttpRequest build() {
            // Only null is rejected; an empty url still builds.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new HttpRequest(this);
        }

        public RequestBuilder setHeaders(HttpHeaders headers) {
            this.headers = headers;
            return this;
        }

        public RequestBuilder post() {
            this.method = "POST";
            return this;

        }
        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
