/*
 * Request values kept in insertion order, which RequestCall sends as headers after the fixed ones.
 */
package com.ralsatec.global.httplibrary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-request values, sent as request headers.
 */
public class RequestConfig {
    public Map<String, String> values = new LinkedHashMap<String, String>();

    /**
     * A value added under a key that already has one is appended after a comma.
     */
    public void add(String key, String value) {
        String old = values.get(key);
        // Adding "a" and then "b" under one key stores "a,b", whereas set would leave only "b".
        values.put(key, old == null ? value : old + "," + value);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    /**
     * The live map, so removing from it changes this config.
     */
    public Map<String, String> getValues() {
        return values;
    }

    public static class Builder {
        public RequestConfig build() {
            // Each build returns a new, empty config.
            return new RequestConfig();
        }
    }
}
