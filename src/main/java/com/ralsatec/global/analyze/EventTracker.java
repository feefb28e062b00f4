/*
 * Every track variant builds the same line with format and writes it at debug level under the tag
 * hgsdk.event. The Context is accepted but not used by any method shown. The variants differ only
 * in the pairs they pass, or in action and error text appended after the pairs. trackClick first
 * resolves the view's resource name, then tracks it as g_c_click.
 */
package com.ralsatec.global.analyze;

import android.content.Context;
import android.view.View;

import com.ralsatec.global.utils.Logger;

/**
 * Records the SDK's analytics events through Logger (the SDK names no analytics endpoint). An
 * event is its name followed by key/value pairs; a lone last value is recorded as "value".
 */
public class EventTracker {
    public static final String TAG = "hgsdk.event";

    public static void track(Context context, String event, Object... keyValues) {
        Logger.d(TAG, format(event, keyValues));
    }

    public static void trackEvent(Context context, String event, Object... keyValues) {
        track(context, event, keyValues);
    }

    public static void trackWithParams(Context context, String event, Object... keyValues) {
        track(context, event, keyValues);
    }

    public static void trackError(Context context, String event, Throwable error, Object... keyValues) {
        // The error is appended through its toString after the pairs, for example e k=v
        // error=java.io.IOException: timeout.
        Logger.d(TAG, format(event, keyValues) + " error=" + error);
    }

    public static void trackAction(Context context, String event, String action, Object... keyValues) {
        Logger.d(TAG, format(event, keyValues) + " action=" + action);
    }

    public static void trackActionError(Context context, String event, String action, Throwable error,
                                        Object... keyValues) {
        Logger.d(TAG, format(event, keyValues) + " action=" + action + " error=" + error);
    }

    public static void trackClick(Context context, View view, String tag) {
        // Starts with the numeric id, so the event still names the view when the name lookup
        // throws; for a view with no id this is -1.
        String id = "" + view.getId();
        try {
            id = view.getResources().getResourceEntryName(view.getId());
        } catch (Exception ignored) {
            // a view without an id keeps its number
        }
        track(context, "g_c_click", "view", id, "tag", tag);
    }

    public static void trackEventWithFlag(Context context, String event, String value, String key, boolean flag) {
        // Records for example evt value=1 shown=true: the flag goes under the caller's key, after
        // the fixed value pair.
        track(context, event, "value", value, key, flag);
    }

    public static void trackEventValue(Context context, String event, String key, Object value) {
        track(context, event, key, value);
    }

    public static void logEvent(Context context, String event, String key, String value) {
        track(context, event, key, value);
    }

    public static void logEventValue(Context context, String event, String value) {
        track(context, event, "value", value);
    }

    static String format(String event, Object... keyValues) {
        StringBuilder sb = new StringBuilder(String.valueOf(event));
        if (keyValues != null) {
            // Walks the items two at a time. With an odd count the last item has no partner and
            // gets the key value, so ("e", "a", 1, "x") gives e a=1 value=x. A null event or null
            // item prints as null.
            for (int i = 0; i < keyValues.length; i += 2) {
                if (i + 1 < keyValues.length) {
                    sb.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
                } else {
                    sb.append(" value=").append(keyValues[i]);
                }
            }
        }
        return sb.toString();
    }
}
