/*
 * Builds the storage key and the JSON value of a paid-order record. The key is "hg_order_"
 * followed by the order number. The value joins the game's order JSON with the store's result
 * fields and a build time. Each pair of alias methods returns the same result, so callers may use
 * either name. encryptKey starts as ENCRYPT_KEY but is a public mutable static that any code can
 * replace.
 */
package com.ralsatec.global.service;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.utils.ErrorUtils;

import org.json.JSONObject;

/**
 * The record of a paid order that the store pages keep on the device (encrypted, under a key
 * derived from the order number). The method names are the ones the pages use; each pair gives the
 * same result.
 */
public class OrderCacheService {
    public static final String ENCRYPT_KEY = "hgsdk.order.record";
    public static String encryptKey = ENCRYPT_KEY;

    /**
     * String concatenation, so order "123" gives "hg_order_123" and a null number gives
     * "hg_order_null".
     */
    public static String getOrderCacheKey(String hgOrderNum) {
        return "hg_order_" + hgOrderNum;
    }

    public static String getCacheKey(String hgOrderNum) {
        return getOrderCacheKey(hgOrderNum);
    }

    public static String buildOrderKey(String hgOrderNum) {
        return getOrderCacheKey(hgOrderNum);
    }

    /**
     * The order as the game gave it plus what the store reported.
     */
    public static String buildOrderJson(OrderInfo orderInfo, PayResult result) {
        // Either argument may be null; its part of the record is then left out.
        JSONObject json = new JSONObject();
        try {
            if (orderInfo != null) {
                json.put("order", orderInfo.buildJson());
            }
            if (result != null) {
                json.put("hgOrderNum", result.getHgOrderNum());
                json.put("orderId", result.getOrderId());
                json.put("amount", result.getAmount());
                json.put("currency", result.getCurrency());
                json.put("status", result.getStatus());
            }
            // The time the record was built, in milliseconds since the epoch.
            json.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return json.toString();
    }

    public static String buildOrderValue(OrderInfo orderInfo, PayResult result) {
        return buildOrderJson(orderInfo, result);
    }

    public static String buildOrderRecord(OrderInfo orderInfo, PayResult result) {
        return buildOrderJson(orderInfo, result);
    }
}
