/*
 * Process-wide holder of the channel id and the ExtendListener, reached through getInstance().
 * Both stay unset (0 and null) until their setters run, and the fields have no synchronisation.
 */
package com.ralsatec;

/**
 * The outer SDK layer's state for the game: its channel id and the extend-API listener.
 */
public class RalsaTec {
    /** Told when an extend API fails, e.g. when the channel does not support it. */
    public interface ExtendListener {
        void onFail(int eventCode, String msg);
    }

    private static final RalsaTec INSTANCE = new RalsaTec();

    private ExtendListener extendListener;
    private int channelId;

    public static RalsaTec getInstance() {
        return INSTANCE;
    }

    public ExtendListener getExtendListener() {
        return extendListener;
    }

    public void setExtendListener(ExtendListener extendListener) {
        this.extendListener = extendListener;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
