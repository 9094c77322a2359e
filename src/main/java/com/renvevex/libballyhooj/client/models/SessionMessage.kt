/*
 * Represents one message in a session as a BaseMessage, with ownerId serving as the sender.
 * Equality is overridden so that two messages match on body, sender and timestamp alone. Id, reply
 * target, session and read state are ignored.
 */
package com.renvevex.libballyhooj.client.models

import com.renvevex.libballyhooj.message.BaseMessage

data class SessionMessage(
        val id: String,
        val replyToId: String,
        val sessionId: String,
        override val timestamp: Double,
        val ownerId: String,
        val ownerName: String,
        var readFlag: Boolean,
        override val body: String
) : BaseMessage {
    override val sender: String
        get() = ownerId

    override fun equals(other: Any?): Boolean {
        if(other is SessionMessage
                && other.body == body && other.sender == sender && other.timestamp == timestamp) {
            return true
        }
        return false
    }

    /**
     * Hashes the same three fields that equals compares, so any two equal messages get the same
     * hash.
     */
    override fun hashCode(): Int {
        var result = 7
        result = 31*result + body.hashCode()
        result = 31*result + sender.hashCode()
        result = 31*result + timestamp.hashCode()
        return result
    }
}
