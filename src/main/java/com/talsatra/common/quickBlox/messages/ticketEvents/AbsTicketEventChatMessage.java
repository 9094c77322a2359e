package com.talsatra.common.quickBlox.messages.ticketEvents;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message carrying an event of the ticket's session rather than text; its type says which.
 */
public abstract class AbsTicketEventChatMessage {

    public enum EventType {
        FEATURES_SET
    }

    @SerializedName("eventType")
    private final EventType mEventType;

    protected AbsTicketEventChatMessage(EventType eventType) {
        mEventType = eventType;
    }

    public EventType getEventType() {
        return mEventType;
    }
}
