package com.talsatra.common.quickBlox.messages.system;

import com.talsatra.common.quickBlox.messages.AbsChatMessage;

/**
 * A message the system posts in a ticket's chat about the ticket itself; its message type says
 * what happened.
 */
public abstract class SystemChatMessage extends AbsChatMessage {

    public enum SystemMessageType {
        TicketClosed,
        TicketOpenedInOfflineMode
    }

    protected SystemChatMessage(SystemMessageType systemMessageType) {
        super(MessageType.valueOf(systemMessageType.name()));
    }

    public SystemMessageType getSystemMessageType() {
        return getMessageType() == null ? null : SystemMessageType.valueOf(getMessageType().name());
    }
}
