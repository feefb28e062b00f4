/*
 * Parsed form of a page's JSON settings; parse fills every field once, and the getters only read
 * them.
 */
package com.ralsatec.browser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's web info: its URL, whether it needs the login data (loginType 1), its orientation
 * (0 landscape, otherwise portrait) and the menu items shown over it.
 */
public class WebInfo {

    private String url;
    private int loginType;
    private int orientation;
    private final List<Item> items = new ArrayList<>();

    /** Throws when the JSON has no url. */
    public static WebInfo parse(JSONObject json) throws JSONException {
        WebInfo info = new WebInfo();
        // getString throws JSONException when url is missing, so a parsed WebInfo always has a
        // URL.
        info.url = json.getString("url");
        // optInt yields 0 when the key is absent, so a missing loginType means no login data and a
        // missing orientation means landscape.
        info.loginType = json.optInt("loginType");
        info.orientation = json.optInt("orientation");
        JSONArray array = json.optJSONArray("items");
        // A missing items array leaves the list empty; an item missing type or title gets an empty
        // string from optString.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            info.items.add(new Item(o.optString("type"), o.optString("title")));
        }
        return info;
    }

    public String getUrl() {
        return url;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getOrientation() {
        return orientation;
    }

    public List<Item> getItems() {
        // Returns the live list, not a copy.
        return items;
    }

    /** A menu item: type "share" shares the page, "close" closes the browser. */
    public static class Item {
        public final String type;
        public final String title;

        public Item(String type, String title) {
            this.type = type;
            this.title = title;
        }
    }
}
