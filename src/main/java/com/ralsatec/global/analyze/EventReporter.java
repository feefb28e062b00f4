/*
 * Forwards to EventTracker.track with no key/value pairs, so the log line holds only the event
 * name.
 */
package com.ralsatec.global.analyze;

import android.content.Context;

/**
 * Records a screen event by name.
 */
public class EventReporter {
    public static void report(Context context, String event) {
        EventTracker.track(context, event);
    }
}
