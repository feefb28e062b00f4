/*
 * Reads an order confirmation reply, where acked stays false unless the reply's acked field reads
 * as true.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

public class AckResult extends BaseResponse {

    //是否确认订单成功，true表示成功，false表示失败
    public boolean acked;
    public boolean isAcked() {
        return acked;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        this.acked = json.optBoolean("acked", false);
    }
}
