package com.renvevex.lime.hlsdk.client.model;

import org.jetbrains.annotations.NotNull;

/**
 * A call HLClient.startCall can place; getCallType tells it which path to take.
 */
public abstract class HLAbstractCall {

    public enum Type {
        SIMPLE,
        CHAT,
        HELP_SPACE,
        ROLLOVER,
        NOTIFICATION,
        WORKBOX,
        JOIN_ACTIVE_SESSION
    }

    /**
     * The subclasses hand on whether the call is a video call (not whether it starts in the mini
     * view); HLClient.startCall takes video on or off from its own videoOff.
     */
    protected HLAbstractCall(boolean isVideoCall) {
    }

    /** No call is placed into the mini view: it opens on the call screen. */
    public boolean isStartCallInMiniView() {
        return false;
    }

    @NotNull
    public abstract Type getCallType();
}
