/*
 * Immutable event carrying the received and read status strings of one message, identified by
 * workbox and message ids.
 */
package com.renvevex.lime.hlsdk.client.events

data class WorkboxMessageDeliveryStatusEvent(val workboxId: Int,
                                             val messageId: Int,
                                             val messageReceivedStatus: String,
                                             val messageReadStatus: String)
