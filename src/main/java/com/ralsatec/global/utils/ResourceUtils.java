/*
 * Finds resources by name with getIdentifier in the context's own package; each typed helper only
 * fills in the type string.
 */
package com.ralsatec.global.utils;

import android.content.Context;

/**
 * Looks resources up by name in the running package; 0 means not found.
 */
public class ResourceUtils {

    public static int getIdentifier(Context context, String name, String type) {
        // getIdentifier gives 0 for a missing name or type. Callers must check for 0 before using
        // the id, because passing 0 to inflate or getColor fails.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * The text of the named string, or "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        // A missing string gives "" instead of a NotFoundException, so the screen shows blank
        // text.
        return id != 0 ? context.getString(id) : "";
    }
}
