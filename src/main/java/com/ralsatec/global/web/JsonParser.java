/*
 * Turns page-supplied text into a JSONObject without throwing: null, empty and malformed text, and
 * valid JSON that is an array, all give null.
 */
package com.ralsatec.global.web;

import android.text.TextUtils;

import org.json.JSONObject;

public class JsonParser {

    /** The JSON object in the text, or null when the text is empty or no JSON object. */
    public static JSONObject parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }
}
