/*
 * Part of the API server stand-in (see ApiServer): the in-game browser's web info request
 * (com.ralsatec.http.HttpApi.WEB_INFO_PATH), answered from the server's pages by web id.
 */
package com.ralsatec.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BrowserEndpoints implements ApiServer.Handler {

    public static final String WEB_INFO = "v1/sys/webInfo.lg";

    /**
     * The web info of each page the server knows, by web id; a "url" without a scheme is a path on
     * this server.
     */
    public final Map<String, JSONObject> pages = new ConcurrentHashMap<String, JSONObject>();
    private final ApiServer server;

    private BrowserEndpoints(ApiServer server) {
        this.server = server;
    }

    public static void register(ApiServer server) {
        BrowserEndpoints endpoints = new BrowserEndpoints(server);
        try {
            endpoints.pages.put("notice", new JSONObject().put("url", "web/notice.html").put("orientation", 0));
            endpoints.pages.put("bloc.event", new JSONObject().put("url", "web/event.html?from=sdk")
                    .put("orientation", 1).put("items", new JSONArray()
                            .put(new JSONObject().put("type", "share").put("title", "Share"))
                            .put(new JSONObject().put("type", "close").put("title", "Close"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.handle(WEB_INFO, endpoints);
    }

    /** The browser endpoints registered on the server. */
    public static BrowserEndpoints of(ApiServer server) {
        return (BrowserEndpoints) server.handlers.get(WEB_INFO);
    }

    @Override
    public ApiServer.Reply handle(ApiServer.Request request) throws Exception {
        String webId = request.param("webId");
        JSONObject page = webId == null ? null : pages.get(webId);
        if (page == null) {
            return ApiServer.Reply.fail(4004, "web page not found: " + webId);
        }
        JSONObject info = new JSONObject(page.toString());
        String url = info.getString("url");
        if (!url.contains("://")) {
            info.put("url", server.getBaseUrl() + url);
        }
        return ApiServer.Reply.ok(info);
    }
}
