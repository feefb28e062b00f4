/*
 * Holds one pay channel of a goods as read from, and written back to, a server JSON object.
 * parseJson fills every field and buildJson writes the same keys back. equals and hashCode let a
 * channel rebuilt from JSON match the listed one. The PayType comes from the numeric "type" code
 * together with webPayType. Whether the channel is valid for an outer type is left to
 * PayTypeHelper.
 */
package com.ralsatec.global.third.pay;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pay channel of a goods as the server lists it: its PayType (from the server's type code),
 * the name, price and currency shown, and for web pay the payId and paySubType sent with the order.
 */
public class PayChannel {
    /**
     * Null until parseJson runs; buildJson writes -1 for a null type.
     */
    protected PayType type;
    public String channelName;
    public String currency;
    public String price;
    public String propName;
    public String payId;
    public String paySubType;
    /**
     * A web pay channel: an unknown type code is taken as WEB_PAY.
     */
    public boolean webPayType;
    /**
     * Defaults to true when the key is absent, while webPayType defaults to false.
     */
    public boolean showOnWifi;

    public PayType getType() {
        return type;
    }

    /**
     * The channel an order is placed with; a plain channel is itself.
     */
    public PayChannel getPayChannel() {
        return this;
    }

    public boolean isValid(int outerType) {
        return PayTypeHelper.isValid(outerType, this);
    }

    public void parseJson(JSONObject json) {
        // A null object leaves every field as it was, so a reused instance keeps its earlier
        // values.
        if (json == null) {
            return;
        }
        webPayType = json.optBoolean("webPayType", false);
        // webPayType is read first because fromType needs it; a missing type code is passed as -1.
        type = PayType.fromType(json.optInt("type", -1), webPayType);
        // Absent string keys become empty strings.
        channelName = json.optString("channelName", "");
        currency = json.optString("currency", "");
        price = json.optString("price", "");
        propName = json.optString("propName", "");
        payId = json.optString("payId", "");
        paySubType = json.optString("paySubType", "");
        showOnWifi = json.optBoolean("showOnWifi", true);
    }

    public JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();
        // -1 matches the default parseJson uses for a missing code.
        json.put("type", type == null ? -1 : type.getType());
        json.put("webPayType", webPayType);
        json.put("channelName", channelName);
        json.put("currency", currency);
        json.put("price", price);
        json.put("propName", propName);
        json.put("payId", payId);
        json.put("paySubType", paySubType);
        json.put("showOnWifi", showOnWifi);
        return json;
    }

    /**
     * Same channel: same type, name and web pay ids (a channel the page sends back is a new object).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PayChannel)) {
            return false;
        }
        PayChannel other = (PayChannel) o;
        // currency, price and propName are not compared, so a channel whose price changed still
        // equals the listed one.
        return type == other.type && TextUtils.equals(channelName, other.channelName)
                && TextUtils.equals(payId, other.payId) && TextUtils.equals(paySubType, other.paySubType);
    }

    @Override
    public int hashCode() {
        // Only type and channelName feed the hash; both are also checked by equals, so equal
        // channels always hash alike. Two channels with the same type and name but a different
        // payId share a hash yet are unequal.
        return (type == null ? 0 : type.hashCode()) * 31 + (channelName == null ? 0 : channelName.hashCode());
    }
}
