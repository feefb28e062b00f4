package com.ralsatec.listener;

/** The game's callback for the in-game browser. */
public interface IBrowserCallback {

    /** The page could not be opened; webId is the id it was asked for (none for a page opened from JSON). */
    void onFailed(String webId, String msg);
}
