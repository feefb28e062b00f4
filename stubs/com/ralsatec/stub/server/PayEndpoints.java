/*
 * Part of the API server stand-in (see ApiServer): the pay channel lists of a goods, the MyCard and
 * more/web pay orders, their status check, and the Xsolla store url.
 */
package com.ralsatec.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PayEndpoints {
    private static final Map<ApiServer, PayEndpoints> ALL = new WeakHashMap<ApiServer, PayEndpoints>();
    private static final AtomicInteger orderCount = new AtomicInteger();

    /**
     * The channels offered for every goods, in order: {type code, name, payId, paySubType}. Price,
     * currency and goods name come from the goods asked for. A test may replace them.
     */
    public final List<String[]> channels = new CopyOnWriteArrayList<String[]>();
    /**
     * When set, the new channel list answers with the url of a web channel list page.
     */
    public volatile boolean webList;
    /**
     * The retention prompt sent with the channel list ({type, content}); null sends none.
     */
    public volatile String[] detainment = {"1", "help@example.com"};

    private final ApiServer server;

    private PayEndpoints(ApiServer server) {
        this.server = server;
        channels.add(new String[]{"2", "Google Play", "", ""});
        channels.add(new String[]{"13", "ONE store", "", ""});
        channels.add(new String[]{"33", "MTS", "", ""});
        channels.add(new String[]{"9", "MyCard Point", "", ""});
        channels.add(new String[]{"10", "MyCard Card", "", ""});
        channels.add(new String[]{"18", "More", "", ""});
    }

    /**
     * The pay state of a server registered through register.
     */
    public static synchronized PayEndpoints of(ApiServer server) {
        return ALL.get(server);
    }

    public static synchronized void register(final ApiServer server) {
        final PayEndpoints pay = new PayEndpoints(server);
        ALL.put(server, pay);
        server.handle("v1/paytype/payTypeList.lg", request -> pay.payTypeList(request, false));
        server.handle("v1/paytype/payTypeListNew.lg", request -> pay.payTypeList(request, true));
        server.handle("v1/pay/mycard/placeOrder.lg", request -> pay.placeOrder(request, "mycard"));
        server.handle("v1/pay/more/placeOrder", request -> pay.placeOrder(request, "more"));
        server.handle("v1/pay/more/orderStatusCheck", pay::orderStatus);
        server.handle("v1/xsolla/user/getStoreUrl", pay::storeUrl);
    }

    /**
     * Marks a more/web pay order paid, as the pay provider tells the game's server.
     */
    public void markPaid(String hgOrderNum) throws Exception {
        JSONObject order = server.orders.get(hgOrderNum);
        if (order != null) {
            order.put("paid", true);
        }
    }

    private ApiServer.Reply payTypeList(ApiServer.Request request, boolean newList) throws Exception {
        String propId = request.param("propId");
        Object[] goods = propId != null ? ThirdEndpoints.GOODS.get(propId) : null;
        if (goods == null) {
            return ApiServer.Reply.fail(2001, "unknown goods: " + propId);
        }
        JSONArray list = new JSONArray();
        JSONArray more = new JSONArray();
        for (String[] c : channels) {
            JSONObject channel = new JSONObject()
                    .put("type", Integer.parseInt(c[0]))
                    .put("channelName", c[1])
                    .put("payId", c[2])
                    .put("paySubType", c[3])
                    .put("webPayType", !c[2].isEmpty())
                    .put("showOnWifi", true)
                    .put("price", String.valueOf(goods[0]))
                    .put("currency", goods[1])
                    .put("propName", propId);
            (newList && (c[0].equals("18") || !c[2].isEmpty()) ? more : list).put(channel);
        }
        JSONObject data = new JSONObject().put("paytypeList", list);
        if (newList) {
            data.put("morePaytypeList", more)
                    .put("url", webList ? server.getBaseUrl() + "pay/list.html?propId=" + propId : "")
                    .put("regionList", new JSONObject().put("regions", new JSONArray()));
        }
        if (detainment != null) {
            data.put("payDetainmentConf", new JSONObject().put("type", detainment[0]).put("content", detainment[1]));
        }
        return ApiServer.Reply.ok(data);
    }

    /**
     * A MyCard or more/web pay order of the token's account for goods on sale. MyCard orders name
     * the page to pay on and the urls it returns to; a web pay channel whose paySubType is "app"
     * pays in an outside app (a globalultra link), the others on a web page.
     */
    private ApiServer.Reply placeOrder(ApiServer.Request request, String channel) throws Exception {
        ApiServer.Account account = server.accountByToken(request.param("accessToken"));
        if (account == null) {
            return ApiServer.Reply.fail(1002, "invalid token");
        }
        String goodsId = request.param("goodsId");
        Object[] goods = goodsId != null ? ThirdEndpoints.GOODS.get(goodsId) : null;
        if (goods == null) {
            return ApiServer.Reply.fail(2001, "unknown goods: " + goodsId);
        }
        String hgOrderNum = "HG" + channel.toUpperCase() + System.currentTimeMillis() + "-" + orderCount.incrementAndGet();
        String base = server.getBaseUrl();
        JSONObject order = new JSONObject()
                .put("hgOrderNum", hgOrderNum)
                .put("channel", channel)
                .put("suid", account.suid)
                .put("goodsId", goodsId)
                .put("goodsName", goodsId)
                .put("amount", (double) goods[0])
                .put("currency", goods[1])
                .put("customMsg", orEmpty(request.param("customMsg")))
                .put("cpOrder", orEmpty(request.param("cpOrder")))
                .put("paid", false);
        if (channel.equals("mycard")) {
            order.put("type", orEmpty(request.param("type")))
                    .put("orderUrl", base + "pay/mycard/page?hgOrderNum=" + hgOrderNum)
                    .put("callbackUrl", base + "pay/mycard/success")
                    .put("failedCallbackUrl", base + "pay/mycard/failed");
        } else if ("app".equals(request.param("paySubType"))) {
            order.put("orderUrl", "globalultra://pay?payId=" + orEmpty(request.param("payId")) + "&hgOrderNum=" + hgOrderNum);
        } else {
            order.put("orderUrl", base + "pay/more/page?hgOrderNum=" + hgOrderNum);
        }
        server.orders.put(hgOrderNum, order);
        return ApiServer.Reply.ok(order);
    }

    /**
     * Status 1 when the more/web pay order is paid, else 0.
     */
    private ApiServer.Reply orderStatus(ApiServer.Request request) throws Exception {
        String hgOrderNum = request.param("hgOrderNum");
        JSONObject order = hgOrderNum != null ? server.orders.get(hgOrderNum) : null;
        if (order == null || !"more".equals(order.optString("channel"))) {
            return ApiServer.Reply.fail(3001, "no such order: " + hgOrderNum);
        }
        return ApiServer.Reply.ok(new JSONObject().put("hgOrderNum", hgOrderNum)
                .put("status", order.getBoolean("paid") ? 1 : 0));
    }

    /**
     * The web store url of the token's account, for the game's user cpUid.
     */
    private ApiServer.Reply storeUrl(ApiServer.Request request) throws Exception {
        ApiServer.Account account = server.accountByToken(request.param("accessToken"));
        if (account == null) {
            return ApiServer.Reply.fail(1002, "invalid token");
        }
        return ApiServer.Reply.ok(new JSONObject().put("url", server.getBaseUrl() + "xsolla/store?suid="
                + account.suid + "&cpUid=" + orEmpty(request.param("cpUid"))));
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
