/*
 * Records two browser events through EventTracker.track, each given as an event name followed by
 * alternating key and value strings.
 */
package com.ralsatec.analyze;

import android.content.Context;

import com.ralsatec.global.analyze.EventTracker;

/**
 * Analytics of the web container, recorded like the SDK's other events.
 */
public class Analytics {
    public static void reportBrowserOpen(Context context, String webId) {
        EventTracker.track(context, "g_browser_open", "web_id", webId);
    }

    /**
     * @param ok "1" when the page opened, "0" when it failed
     */
    public static void reportBrowserResult(Context context, String webId, String ok, String msg) {
        // The pairs go in as web_id, status, msg; webId ties this result to its open event.
        EventTracker.track(context, "g_browser_result", "web_id", webId, "status", ok, "msg", msg);
    }
}
