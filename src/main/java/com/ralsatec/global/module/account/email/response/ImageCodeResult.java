/*
 * Response model for the image-verify-code request: it parses the base response fields, then reads
 * the image code.
 */
package com.ralsatec.global.module.account.email.response;

import com.ralsatec.global.domain.BaseResponse;

import org.json.JSONObject;

/**
 * Answer of sendImageVerifyCode: the image code to draw.
 */
public class ImageCodeResult extends BaseResponse {
    /**
     * Null until parseJson has run.
     */
    private String imageCode;

    public String getImageCode() {
        return imageCode;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // A missing imageCode becomes the empty string, so after parsing the getter never returns
        // null.
        imageCode = jsonObject.optString("imageCode", "");
    }
}
