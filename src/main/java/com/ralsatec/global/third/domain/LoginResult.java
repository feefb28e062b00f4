/*
 * Mutable holder that a sign-in module fills and passes to OnLoginListener.onLoginSucceed. The
 * channel is fixed at construction and stays null with the no-arg constructor. Every other field
 * is null until set.
 */
package com.ralsatec.global.third.domain;

import com.ralsatec.global.third.ThirdChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * What a sign-in channel hands back: the channel's token and account, plus extra values that the
 * bind request sends as JSON.
 */
public class LoginResult {
    private ThirdChannel channel;
    private String uid;
    private String openId;
    private String accessToken;
    private String username;
    private String email;
    /**
     * Created once and never replaced. getExtra returns this same map, so changes made through it
     * are seen by later readers, and putExtra with an existing key overwrites.
     */
    private final Map<String, Object> extra = new HashMap<>();

    public LoginResult() {
    }

    public LoginResult(ThirdChannel channel) {
        this.channel = channel;
    }

    public ThirdChannel getChannel() {
        return channel;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public void putExtra(String key, Object value) {
        extra.put(key, value);
    }
}
