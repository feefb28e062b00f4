/*
 * Plain holder for one region's code and name, read by parseJson and written back by buildJson
 * under the same keys.
 */
package com.ralsatec.global.third.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay region of the channel list: its code and name.
 */
public class PayRegion {
    public int code;
    public String name;

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing code reads as 0.
        code = json.optInt("code");
        name = json.optString("name", "");
    }

    public JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("name", name);
        return json;
    }
}
