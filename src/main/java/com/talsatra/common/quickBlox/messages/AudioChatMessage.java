package com.talsatra.common.quickBlox.messages;

/**
 * A message carrying an audio recording.
 */
public class AudioChatMessage extends AttachmentChatMessage {

    public AudioChatMessage() {
        this(0);
    }

    public AudioChatMessage(int ticketId) {
        super(MessageType.AUDIO, ticketId);
    }
}
