/*
 * An ordered map of fixed header names and values, built once from a Builder.
 */
package com.ralsatec.global.httplibrary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fixed request headers of a request.
 */
public class HttpHeaders {
    public Map<String, String> values;

    public HttpHeaders(Builder builder) {
        // The builder's map is copied, so later changes to the builder do not reach this object;
        // insertion order is kept, and headers are set in that order.
        this.values = new LinkedHashMap<String, String>(builder.values);
    }

    public Map<String, String> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static class Builder {
        public Map<String, String> values = new LinkedHashMap<String, String>();

        public HttpHeaders build() {
            return new HttpHeaders(this);
        }
    }
}
