/*
 * Reads a single url, "" when missing, from a response after the shared code and error fields.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

public class UrlConfig extends BaseResponse {
    public String url;

    public String getUrl() {
        return url;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        url = jsonObject.optString("url", "");
    }
}
