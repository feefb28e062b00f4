/*
 * Parses the pay channel array under "paytypeList" into PayChannel objects after the shared code
 * and error fields, plus an optional detainment type and content. toString turns the channels back
 * into a JSON array string.
 */
package com.ralsatec.global.domain;

import android.text.TextUtils;

import com.ralsatec.global.third.pay.PayChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayChannelList extends BaseResponse {
    public PayChannel[] channels;
    public String payDetainmentType;
    public String payDetainmentContent;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        JSONArray jsonArray = jsonObject.optJSONArray("paytypeList");
        // An empty array is treated like a missing one: channels becomes null, not a zero-length
        // array.
        if (jsonArray == null || jsonArray.length() == 0) {
            channels = null; 
        } else {
            channels = new PayChannel[jsonArray.length()];
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                channels[i] = new PayChannel();
                channels[i].parseJson(jsonArray.optJSONObject(i));
            }
        }
        
        
        // payDetainmentConf is read as a string and parsed a second time. A bad value is printed
        // and leaves both fields unchanged.
        String payDetainmentConf = jsonObject.optString("payDetainmentConf");
        if (!TextUtils.isEmpty(payDetainmentConf)) {
			try {
				JSONObject jObject = new JSONObject(payDetainmentConf);
				payDetainmentType = jObject.optString("type");
				payDetainmentContent = jObject.optString("content");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
    }

    @Override
    public String toString() {
        if (channels != null) {
            JSONArray jsonArray = new JSONArray();
            try {
                for (PayChannel channel : channels) {
                    jsonArray.put(channel.buildJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonArray.toString();
        }
        // No channels gives an empty string rather than "[]".
        return "";
    }
}
