package com.talsatra.common.quickBlox.messages;

/**
 * A message a user sent.
 */
public abstract class AbsUserChatMessage extends AbsChatMessage {

    protected AbsUserChatMessage(MessageType messageType, int senderId) {
        super(messageType);
        setSenderId(senderId);
    }

    /**
     * A logic message (control or ticket event) that is not a system message.
     */
    public boolean isLogicNonSystemMessage() {
        return isLogicMessage() && getMessageType() != MessageType.System;
    }
}
