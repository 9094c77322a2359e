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

    private final boolean startCallInMiniView;

    protected HLAbstractCall(boolean startCallInMiniView) {
        this.startCallInMiniView = startCallInMiniView;
    }

    public boolean isStartCallInMiniView() {
        return startCallInMiniView;
    }

    @NotNull
    public abstract Type getCallType();
}
