/*
 * A chat message implementing BaseMessage, whose sender is read from the attached ChatSender's id.
 */
package com.renvevex.libballyhooj.gss.models

import com.renvevex.libballyhooj.message.BaseMessage

data class ChatMessage(var chatSender: ChatSender, override val body: String,
                       override val timestamp: Double
): BaseMessage {
    /**
     * Equality looks only at body, sender id and timestamp, so two messages whose ChatSender
     * differs in name or avatar but shares an id are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if(other is ChatMessage) {
            other.body == body && other.sender == sender && other.timestamp == timestamp
        } else {
            return false
        }
    }

    override val sender: String
        get() = chatSender.id

    /**
     * Hashes exactly the three fields equals compares, so equal messages always hash alike.
     */
    override fun hashCode(): Int {
        var hash = 7
        hash = 31 * hash + body.hashCode()
        hash = 31 * hash + sender.hashCode()
        hash = 31 * hash + timestamp.hashCode()
        return hash
    }

}
