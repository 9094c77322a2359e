package com.talsatra.common.quickBlox.messages;

/**
 * A message carrying a PDF document.
 */
public class PdfChatMessage extends AttachmentChatMessage {

    public PdfChatMessage() {
        this(0);
    }

    public PdfChatMessage(int ticketId) {
        super(MessageType.PDF, ticketId);
    }
}
