/*
 * Response model for the verify-code request: it parses the base response fields, then reads the
 * email token.
 */
package com.ralsatec.global.module.account.email.response;

import com.ralsatec.global.domain.BaseResponse;

import org.json.JSONObject;

/**
 * Answer of verifyCode: the token that register, reset and bind send as proof of the email.
 */
public class VerifyCodeResult extends BaseResponse {
    /**
     * Null until parseJson has run.
     */
    private String token;

    public String getToken() {
        return token;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // A missing token becomes the empty string, so callers should check for "" rather than
        // null after parsing.
        token = jsonObject.optString("token", "");
    }
}
