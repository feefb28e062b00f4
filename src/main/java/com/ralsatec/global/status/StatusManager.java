/*
 * Singleton holding two enum sets: the SDK status flags now set and the pages now shown. Every
 * method is synchronized on the instance, because EnumSet itself is not thread-safe. Adding a flag
 * or page that is already present, or removing one that is absent, changes nothing.
 */
package com.ralsatec.global.status;

import java.util.EnumSet;
import java.util.Set;

/**
 * The set SDK status flags and the pages now shown.
 */
public class StatusManager {
    private static final StatusManager INSTANCE = new StatusManager();

    /**
     * Starts empty; flags exist only while some code has added them and not yet removed them.
     */
    private final Set<SdkStatus> statuses = EnumSet.noneOf(SdkStatus.class);
    private final Set<PageType> pages = EnumSet.noneOf(PageType.class);

    public static StatusManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(SdkStatus status) {
        statuses.add(status);
    }

    public synchronized void remove(SdkStatus status) {
        statuses.remove(status);
    }

    public synchronized boolean has(SdkStatus status) {
        return statuses.contains(status);
    }

    /**
     * Pages are recorded but there is no query method for them.
     */
    public synchronized void enterPage(PageType page) {
        pages.add(page);
    }

    public synchronized void leavePage(PageType page) {
        pages.remove(page);
    }
}
