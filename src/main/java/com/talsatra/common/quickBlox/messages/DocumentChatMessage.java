/*
 * A DOCUMENT attachment; built without arguments, its ticket id is 0 until set.
 */
package com.talsatra.common.quickBlox.messages;

/**
 * A message carrying a document.
 */
public class DocumentChatMessage extends AttachmentChatMessage {

    public DocumentChatMessage() {
        this(0);
    }

    public DocumentChatMessage(int ticketId) {
        super(MessageType.DOCUMENT, ticketId);
    }
}
