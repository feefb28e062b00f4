/*
 * Carries the data returned when an order is placed: product, price and currency, order number,
 * signing and callback fields, expiry and help links. parseJson fills most fields from the reply
 * with empty-string or zero defaults, and the setters let other code change any of them
 * afterwards. gameUserId and promotionApplicable are never read by parseJson, so they keep null
 * and false until a setter runs.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

/**
 * 下单返回的数据
 */
public class OrderResult extends BaseResponse {
    // 商品ID
    private String goodsId;

    // 商品价格
    private double amount;

    // 货币类型
    private String currency;

    // 订单号
    private String hgOrderNum;

    // 商品名称
    private String goodsName;

    // 商品描述
    private String goodsDesc;

    /**
     * Read from the reply key "_p_" and exposed only through getP; no setter changes it.
     */
    private String _p_;

    private String customMsg;

    private String sign;
    // 支付appid
    private String appId;

    private String notifyUrl;

    private String suid;

    private String gameUserId;

    // 过期时间
    private String expireTime;

    // 订阅类型：0，表示一次性商品，1表示订阅商品
    private int subscribe;

    // 优惠是否可用
    private boolean promotionApplicable;

    private String payFailHelpUrl;

    private String orderUrl;

    public String getPayFailHelpUrl() {
        return payFailHelpUrl;
    }

    public void setPayFailHelpUrl(String payFailHelpUrl) {
        this.payFailHelpUrl = payFailHelpUrl;
    }

    /**
     * These match the subscribe values, 0 for a one-time product and 1 for a subscription, so
     * getSubscribe() == PAY_TYPE_SUBS tests for a subscription.
     */
    public static final int PAY_TYPE_IN_APP = 0;
    public static final int PAY_TYPE_SUBS = 1;

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public boolean isPromotionApplicable() {
        return promotionApplicable;
    }

    public void setPromotionApplicable(boolean promotionApplicable) {
        this.promotionApplicable = promotionApplicable;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getHgOrderNum() {
        return hgOrderNum;
    }

    public void setHgOrderNum(String hgOrderNum) {
        this.hgOrderNum = hgOrderNum;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    /**
     * Unlike the other setters it returns this, so calls can be chained, as in
     * result.setCustomMsg(msg).getHgOrderNum().
     */
    public OrderResult setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
        return this;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getP() {
        return _p_;
    }

    @Override
    public void parseJson(JSONObject json) {
        // Every field read here is overwritten on each call, so parsing after a setter replaces
        // the value that setter stored.
        super.parseJson(json);
        goodsId = json.optString("goodsId", "");
        // optDouble accepts numbers or numeric strings; a missing or non-numeric amount becomes 0.
        amount = json.optDouble("amount", 0);
        hgOrderNum = json.optString("hgOrderNum", "");
        goodsName = json.optString("goodsName", "");
        goodsDesc = json.optString("goodsDesc", "");
        _p_ = json.optString("_p_", "");
        customMsg = json.optString("customMsg", "");
        sign = json.optString("sign", "");
        appId = json.optString("appId", "");
        notifyUrl = json.optString("notifyUrl", "");
        suid = json.optString("suid", "");
        expireTime = json.optString("expireTime", "");
        // Currency is the only field given a non-empty default, "USD", which is used when the
        // reply omits it.
        currency = json.optString("currency", "USD");
        // A missing subscribe counts as a one-time product, PAY_TYPE_IN_APP.
        subscribe = json.optInt("subscribe", 0);
        orderUrl = json.optString("orderUrl", "");
        payFailHelpUrl = json.optString("payFailHelpUrl", "");
    }
}
