package com.renvevex.libballyhooj.client.models;

/**
 * What opening a link should do, as the server's "workflow" number says.
 */
public enum LinkWorkflow {
    CALL(0),
    SEND_VIDEO_REQUEST(1);

    private final int value;

    LinkWorkflow(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Unknown numbers give CALL. */
    public static LinkWorkflow fromInt(int value) {
        for (LinkWorkflow workflow : values()) {
            if (workflow.value == value) {
                return workflow;
            }
        }
        return CALL;
    }
}
