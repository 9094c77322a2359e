/*
 * Holds one call-history entry read by Gson, with each property bound to the snake_case JSON key
 * named in its annotation. Equality and hashing are written by hand so that the tags array counts
 * by its contents rather than by reference, while every other field compares as a generated data
 * class would.
 */
package com.renvevex.libballyhooj.client.models

import com.google.gson.annotations.SerializedName
import com.renvevex.libballyhooj.model.Callable
import java.io.Serializable
import java.util.Date
import java.util.Objects

/**
 * callId and contactToken are the only properties typed as nullable; the others are declared
 * non-null.
 */
data class RecentCall(
        @SerializedName("callable") val callable: Callable<Serializable>,
        @SerializedName("is_outgoing") val isOutgoing: Boolean,
        @SerializedName("start_time") val startTime: Date,
        @SerializedName("duration") val duration: Int,
        @SerializedName("reason") val reason: String,
        @SerializedName("is_successful") val isSuccessful: Boolean,
        @SerializedName("tags") val tags: Array<String>,
        @SerializedName("call_id") val callId: String?,
        @SerializedName("contact_token") val contactToken: String?
) {
    // Tags are compared by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as RecentCall

        return isOutgoing == other.isOutgoing && duration == other.duration && isSuccessful == other.isSuccessful
                && callable == other.callable && startTime == other.startTime && reason == other.reason
                && tags.contentEquals(other.tags) && callId == other.callId && contactToken == other.contactToken
    }

    override fun hashCode(): Int {
        // Objects.hash covers every field except tags, and the array's content hash is added
        // separately. Two calls whose tag arrays hold the same strings therefore hash alike, as
        // equals requires.
        return Objects.hash(callable, isOutgoing, startTime, duration, reason, isSuccessful, callId, contactToken) * 31 +
                tags.contentHashCode()
    }
}
