/*
 * Keeps, for each Action, the elapsedRealtime of its last accepted run in one static map, shared
 * by all callers under the class lock. Example for SWITCH_ACCOUNT (1000 ms): a call at 5000 is
 * accepted. A call at 5600 is rejected and not recorded. A call at 6000 is accepted again, because
 * 1000 is not below the interval.
 */
package com.ralsatec.global.utils;

import android.os.SystemClock;

import java.util.EnumMap;
import java.util.Map;

/**
 * Rejects an action repeated within its interval.
 */
public class ClickThrottle {
    public enum Action {
        SWITCH_ACCOUNT(1000);

        final long intervalMs;

        Action(long intervalMs) {
            this.intervalMs = intervalMs;
        }
    }

    private static final Map<Action, Long> LAST = new EnumMap<>(Action.class);

    /**
     * True when the same action ran less than its interval ago; otherwise records this run.
     */
    public static synchronized boolean isTooFrequent(Action action) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST.get(action);
        if (last != null && now - last < action.intervalMs) {
            return true;
        }
        LAST.put(action, now);
        return false;
    }
}
