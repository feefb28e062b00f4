/*
 * Base for server responses. parseJson reads the top-level code and msg, and when an "error"
 * object is present it copies that object's fields and lets them replace code and msg, so getCode
 * and getMsg report the error either way. Subclasses call super.parseJson first and then read
 * their own keys.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse extends JsonDomainModel {
    private int code;

    private String msg;

    public int errorCode;

    public String message;

    public String tip;

    public String details;

    public BaseResponse setCode(int code) {
        this.code = code;
        return this;
    }

    public BaseResponse setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getShortName() {
        return null;
    }
    
    public JSONObject buildJson() throws JSONException {
        return null;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        code = jsonObject.optInt("code");
        msg = jsonObject.optString("msg");

        JSONObject error = jsonObject.optJSONObject("error");
        if (error != null)
        {
            // A missing error code becomes -999, which then also replaces code; e.g.
            // {"code":0,"error":{"tip":"x"}} ends with code -999 and msg "x".
            errorCode = error.optInt("code", -999);
            message = error.optString("message");
            tip = error.optString("tip");
            details = error.optString("details");

            code = errorCode;
            msg = tip;

            Logger.d("server.record:\n" +
                    "{\n" +
                    "\t\"error\": {\n" +
                    "\t\t\"code\": " + errorCode+",\n" +
                    "\t\t\"message\": \"" + message + "\",\n" +
                    "\t\t\"tip\": \"" + tip + "\",\n" +
                    "\t\t\"details\": \"" + details + "\"\n" +
                    "\t}\n" +
                    "}");
        }
    }
}
