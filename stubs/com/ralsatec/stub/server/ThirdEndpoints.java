/*
 * Part of the API server stand-in (see ApiServer): placing and notifying the orders of the Google
 * Play, ONE store and MTS channels.
 */
package com.ralsatec.stub.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ThirdEndpoints {
    /**
     * The goods on sale, by goods id: {amount, currency, subscribe (0 in-app, 1 subscription)}.
     */
    public static final Map<String, Object[]> GOODS = new ConcurrentHashMap<String, Object[]>();
    private static final AtomicInteger orderCount = new AtomicInteger();

    static {
        addGoods("com.example.gem60", 0.99, "USD", 0);
        addGoods("com.example.gem300", 4.99, "USD", 0);
        addGoods("com.example.vip.month", 9.99, "USD", 1);
    }

    public static void addGoods(String goodsId, double amount, String currency, int subscribe) {
        GOODS.put(goodsId, new Object[]{amount, currency, subscribe});
    }

    public static void register(final ApiServer server) {
        // Each store's order: the purchase data names the order number under its own key.
        String[][] stores = {{"gp", "obfuscatedAccountId"}, {"onestore", "developerPayload"}, {"mts", "developerPayload"}};
        for (String[] store : stores) {
            final String channel = store[0];
            final String orderKey = store[1];
            server.handle("v1/pay/" + channel + "/placeOrder.lg", request -> placeOrder(server, channel, request));
            server.handle("v1/pay/" + channel + "/notifyOrder.lg", request -> notifyOrder(server, channel, orderKey, request));
        }
    }

    /**
     * A new order of the token's account for goods on sale, with its own order number.
     */
    private static ApiServer.Reply placeOrder(ApiServer server, String channel, ApiServer.Request request) throws Exception {
        ApiServer.Account account = server.accountByToken(request.param("accessToken"));
        if (account == null) {
            return ApiServer.Reply.fail(1002, "invalid token");
        }
        String goodsId = request.param("goodsId");
        Object[] goods = goodsId != null ? GOODS.get(goodsId) : null;
        if (goods == null) {
            return ApiServer.Reply.fail(2001, "unknown goods: " + goodsId);
        }
        String hgOrderNum = "HG" + channel.toUpperCase() + System.currentTimeMillis() + "-" + orderCount.incrementAndGet();
        JSONObject order = new JSONObject()
                .put("hgOrderNum", hgOrderNum)
                .put("channel", channel)
                .put("suid", account.suid)
                .put("goodsId", goodsId)
                .put("goodsName", goodsId)
                .put("amount", (double) goods[0])
                .put("currency", goods[1])
                .put("subscribe", goods[2])
                .put("customMsg", orEmpty(request.param("customMsg")))
                .put("cpOrder", orEmpty(request.param("cpOrder")))
                .put("roleId", orEmpty(request.param("roleId")))
                .put("serverId", orEmpty(request.param("serverId")))
                .put("callbackUrl", orEmpty(request.param("callbackUrl")))
                .put("paid", false);
        server.orders.put(hgOrderNum, order);
        return ApiServer.Reply.ok(order);
    }

    /**
     * Accepts a purchase only for an order this server placed on the same channel, whose goods the
     * purchase data names with this order's number, and whose amount matches when the client sends
     * one (0 or none: the client does not know it). A second notify of the same purchase answers
     * acked = true; a different purchase for a paid order is refused.
     */
    private static ApiServer.Reply notifyOrder(ApiServer server, String channel, String orderKey, ApiServer.Request request) throws Exception {
        String hgOrderNum = request.param("hgOrderNum");
        JSONObject order = hgOrderNum != null ? server.orders.get(hgOrderNum) : null;
        if (order == null || !channel.equals(order.optString("channel"))) {
            return ApiServer.Reply.fail(3001, "no such order: " + hgOrderNum);
        }
        JSONObject data;
        try {
            data = new JSONObject(orEmpty(request.param("data")));
        } catch (Exception e) {
            return ApiServer.Reply.fail(3002, "bad purchase data");
        }
        if (!order.getString("goodsId").equals(data.optString("productId"))
                || !hgOrderNum.equals(data.optString(orderKey))) {
            return ApiServer.Reply.fail(3003, "purchase does not match the order");
        }
        String amount = request.param("amount");
        if (amount != null && !amount.isEmpty()) {
            double sent;
            try {
                sent = Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                return ApiServer.Reply.fail(3004, "bad amount");
            }
            if (sent != 0 && Math.abs(sent - order.getDouble("amount")) > 0.001) {
                return ApiServer.Reply.fail(3004, "amount does not match the order");
            }
        }
        String storeOrderId = data.optString("orderId");
        synchronized (order) {
            if (order.getBoolean("paid")) {
                if (!storeOrderId.equals(order.optString("storeOrderId"))) {
                    return ApiServer.Reply.fail(3005, "order already paid");
                }
                return ApiServer.Reply.ok(new JSONObject().put("hgOrderNum", hgOrderNum).put("acked", true));
            }
            order.put("paid", true).put("storeOrderId", storeOrderId);
        }
        return ApiServer.Reply.ok(new JSONObject().put("hgOrderNum", hgOrderNum).put("acked", false));
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
