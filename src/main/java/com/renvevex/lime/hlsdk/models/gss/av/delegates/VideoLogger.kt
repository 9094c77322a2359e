/*
 * Listens for video events on a subscriber, logs them to Timber and forwards most of them to
 * `CallLogger` as DEBUG events. Received video data also triggers the callback passed in by the
 * owner. Disable and enable reason codes pass through `describeReason`, so the call log holds
 * readable text.
 */
package com.renvevex.lime.hlsdk.models.gss.av.delegates

import com.opentok.android.SubscriberKit
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.models.galdr.CallLogger
import timber.log.Timber

class VideoLogger(private val logSender: CallLogger, private val onFirstFrameReceived: () -> Unit):
        SubscriberKit.VideoListener {

    override fun onVideoDataReceived(subscriberKit: SubscriberKit) {
        Timber.v("onVideoDataReceived ${subscriberKit.stream.name}")
        logSender.sendCallLogEvent(LogLevel.DEBUG, "VideoListener.onVideoDataReceived")
        // The callback runs every time video data is reported; this class keeps no flag, so it
        // does not stop repeat calls.
        onFirstFrameReceived.invoke()
    }

    /**
     * Disable warnings and their lifting go only to Timber and never reach the call log.
     */
    override fun onVideoDisableWarning(subscriberKit: SubscriberKit?) {
        Timber.v("onVideoDisableWarning(SubscriberKit subscriberKit)")
    }

    override fun onVideoDisableWarningLifted(subscriberKit: SubscriberKit?) {
        Timber.v("onVideoDisableWarningLifted(SubscriberKit subscriberKit)")
    }

    override fun onVideoDisabled(subscriberKit: SubscriberKit, reason: String) {
        Timber.v("onVideoDisabled")
        logSender.sendCallLogEvent(LogLevel.DEBUG, "VideoListener.onVideoDisabled & Reason: ${describeReason(reason)}")
    }

    override fun onVideoEnabled(subscriberKit: SubscriberKit, reason: String) {
        Timber.v("onVideoEnabled(SubscriberKit subscriberKit, String s)")
        logSender.sendCallLogEvent(LogLevel.DEBUG, "VideoListener.onVideoEnabled & Reason: ${describeReason(reason)}")
    }

    /**
     * Maps the three known reason codes to readable text; any other string, including an empty
     * one, is returned unchanged.
     */
    fun describeReason(reason: String): String {
        return when (reason) {
            "publishVideo" -> "publisher's video stream was stopped or started."
            "quality" -> "video stream quality changed."
            "subscribeToVideo" -> "subscriber subscribed or un-subscribed from stream's video."
            else -> reason
        }
    }
}
