/*
 * Holds an order created by the server for one purchase, read after the shared code and error
 * fields: goods, amount, currency, order number and three URLs.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

public class PayOrder extends BaseResponse {
    public double amount;
    public String currency;
    public String goodsId;
    public String goodsName;
    public String hgOrderNum;
    public String orderUrl;
    public String callbackUrl;
    public String failedCallbackUrl;

    public String getCallbackUrl() {
		return callbackUrl;
	}

	public String getFailedCallbackUrl() {
		return failedCallbackUrl;
	}

    
    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getHgOrderNum() {
        return hgOrderNum;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // Missing keys give "" and an amount of 0, except the two callback URLs. Those stay null,
        // so a caller can tell an absent callback from an empty one.
        goodsId = jsonObject.optString("goodsId", "");
        amount = jsonObject.optDouble("amount", 0);
        hgOrderNum = jsonObject.optString("hgOrderNum", "");
        goodsName = jsonObject.optString("goodsName", "");
        currency = jsonObject.optString("currency", "");
        orderUrl = jsonObject.optString("orderUrl", "");
        callbackUrl = jsonObject.optString("callbackUrl", null);
        failedCallbackUrl = jsonObject.optString("failedCallbackUrl", null);
    }
}
