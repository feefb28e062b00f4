/*
 * Holds the login link returned by the server; loginUrl is empty rather than null when the reply
 * lacks it.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

/**
 * 获取Gamewith 登录链接
 */
public class LoginUrlResult extends BaseResponse {
    public String loginUrl;

    public LoginUrlResult() {
    }

    public String getLoginUrl() {
        return loginUrl;
    }
    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        loginUrl = json.optString("loginUrl", "");
    }
}
