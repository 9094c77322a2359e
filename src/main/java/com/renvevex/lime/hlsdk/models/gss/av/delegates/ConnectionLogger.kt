/*
 * Listens for session connection events and reports each one twice: to Timber for local debugging
 * and to `CallLogger` at DEBUG level. It keeps no state, so each callback is handled
 * independently.
 */
package com.renvevex.lime.hlsdk.models.gss.av.delegates

import com.opentok.android.Connection
import com.opentok.android.Session
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.models.galdr.CallLogger
import timber.log.Timber

/**
 * Logs connection events that are received.
 */
class ConnectionLogger(private val logSender: CallLogger): Session.ConnectionListener {

    override fun onConnectionCreated(session: Session, connection: Connection) {
        Timber.v("onConnectionCreated ${connection.connectionId}")
        // The message is split into '&'-separated segments, the same layout the video listener
        // uses for its call log events.
        val logFormat = "ConnectionListener.onConnectionCreated &" +
                " creationTime: ${connection.creationTime}& ConnectionId: ${connection.connectionId}"

        logSender.sendCallLogEvent(LogLevel.DEBUG, logFormat)
    }

    /**
     * The destroyed event logs only the connection id, with no creation time.
     */
    override fun onConnectionDestroyed(session: Session, connection: Connection) {
        Timber.d("onConnectionDestroyed")
        val logFormat = "ConnectionListener.onConnectionDestroyed &" +
                " ConnectionId: ${connection.connectionId}"

        logSender.sendCallLogEvent(LogLevel.DEBUG, logFormat)
    }

}
