package com.talsatra.common.quickBlox.messages.system;

import com.google.gson.annotations.SerializedName;

/**
 * A ticket action (closing it, opening it in offline mode) a participant took, posted in the chat.
 */
public class BasicTicketActionSystemChatMessage extends SystemChatMessage {

    @SerializedName("participant_id")
    private int mParticipantId;

    public BasicTicketActionSystemChatMessage(SystemMessageType systemMessageType, int participantId) {
        super(systemMessageType);
        mParticipantId = participantId;
    }

    public int getParticipantId() {
        return mParticipantId;
    }
}
