package com.renvevex.libballyhooj.message

interface BaseMessage : Comparable<BaseMessage> {

    /**
     * message timestamp value
     */
    val timestamp: Double

    /**
     * message sender
     */
    val sender: String

    /**
     * plain text message body
     */
    val body: String

    /**
     * Orders by timestamp alone; equal or NaN timestamps give 0, whatever the sender or body.
     */
    override fun compareTo(other: BaseMessage): Int = when {
        timestamp < other.timestamp -> -1
        timestamp > other.timestamp -> 1
        else -> 0
    }

}
