/*
 * Reads a server status reply; status is 0 when the field is missing or not a number.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

/**
 * 服务器返回的状态结果
 */
public class StatusResult extends BaseResponse {


    public int status;

    public int getStatus() {
        return status;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        status = json.optInt("status");
    }
}
