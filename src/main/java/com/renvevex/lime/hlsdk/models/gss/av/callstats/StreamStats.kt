/*
 * Holds one snapshot of media stream counters (timestamp, bytes, packets lost and packets sent or
 * received) in a single shape for publisher and subscriber streams. The companion converts each of
 * the four OpenTok audio and video stats types into this shape. `diff` subtracts an older snapshot
 * from a newer one, so callers can turn running totals into per-interval deltas. `compareTo`
 * orders snapshots by timestamp alone, while `equals` and `hashCode` use all four fields, so two
 * snapshots can compare as 0 without being equal.
 */
package com.renvevex.lime.hlsdk.models.gss.av.callstats

import com.opentok.android.PublisherKit
import com.opentok.android.SubscriberKit

data class StreamStats (
    val timeStamp: Double,
    val bytesSent: Long,
    val packetsLost: Long,
    val packetsSent: Long
): Comparable<StreamStats> {

    override fun toString(): String = StringBuilder()
        .append(String.format("timeStamp:\t%s\n", timeStamp))
        .append(String.format("bytesSent:\t%s\n", bytesSent))
        .append(String.format("packetsLost:\t%s\n", packetsLost))
        .append(String.format("packetsSent:\t%s\n", packetsSent))
        .toString()

    /**
     * Returns 0 when the timestamps are equal, even if the counters differ; otherwise the later
     * timestamp sorts higher.
     */
    override fun compareTo(other: StreamStats): Int {
        // If timestamp is equal, streams are equal.
        if (timeStamp == other.timeStamp) {
            return 0
        }

        return if (timeStamp > other.timeStamp) 1 else -1
    }

    override fun equals(other: Any?): Boolean {
        // Same reference?
        if (this === other) return true

        // Fast exit
        if (other !is StreamStats) return false

        // `Double.compareTo` is used instead of `==`, so NaN matches NaN and -0.0 does not match
        // 0.0; this keeps equality in line with `Double.hashCode`.
        if (this.timeStamp.compareTo(other.timeStamp) != 0) return false
        if (this.bytesSent != other.bytesSent) return false
        if (this.packetsLost != other.packetsLost) return false
        if (this.packetsSent != other.packetsSent) return false

        return true
    }

    /**
     * Folds the four field hashes with multiplier 31, so snapshots that are equal under `equals`
     * always get the same hash.
     */
    override fun hashCode(): Int {
        var result = timeStamp.hashCode()
        result = (31 * result) + bytesSent.hashCode()
        result = (31 * result) + packetsLost.hashCode()
        result = (31 * result) + packetsSent.hashCode()
        return result
    }

    companion object PublisherStatsConverter {
        fun convert(
                publisherVideoStats: PublisherKit.PublisherVideoStats): StreamStats {
            return StreamStats(
                publisherVideoStats.timeStamp.toDouble(),
                publisherVideoStats.videoBytesSent,
                publisherVideoStats.videoPacketsLost,
                publisherVideoStats.videoPacketsSent
            )
        }

        fun convert(
                publisherAudioStats: PublisherKit.PublisherAudioStats): StreamStats {
            return StreamStats(
                publisherAudioStats.timeStamp.toDouble(),
                publisherAudioStats.audioBytesSent,
                publisherAudioStats.audioPacketsLost,
                publisherAudioStats.audioPacketsSent
            )
        }

        /**
         * Subscriber stats carry received counts, which land in the `bytesSent` and `packetsSent`
         * fields; those fields mean "received" for subscriber-side snapshots.
         */
        fun convert(
                subscriberVideoStats: SubscriberKit.SubscriberVideoStats): StreamStats {
            return StreamStats(
                subscriberVideoStats.timeStamp.toDouble(),
                subscriberVideoStats.videoBytesReceived,
                subscriberVideoStats.videoPacketsLost,
                subscriberVideoStats.videoPacketsReceived
            )
        }

        fun convert(
                subscriberAudioStats: SubscriberKit.SubscriberAudioStats): StreamStats {
            return StreamStats(
                subscriberAudioStats.timeStamp.toDouble(),
                subscriberAudioStats.audioBytesReceived,
                subscriberAudioStats.audioPacketsLost,
                subscriberAudioStats.audioPacketsReceived
            )
        }

        /**
         * Subtracts field by field with no checks, so argument order matters: newer (timeStamp
         * 5000, bytesSent 120000) minus older (3000, 80000) gives (2000, 40000). Swapping the
         * arguments gives negative values.
         */
        fun diff(newerStats: StreamStats, olderStats: StreamStats): StreamStats {
            return StreamStats(
               newerStats.timeStamp - olderStats.timeStamp,
               newerStats.bytesSent - olderStats.bytesSent,
               newerStats.packetsLost - olderStats.packetsLost,
               newerStats.packetsSent - olderStats.packetsSent
            )   
        }
    }
}
