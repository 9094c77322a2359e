/*
 * Carries one workbox message change: ids, action string, raw message map and unread count.
 */
package com.renvevex.lime.hlsdk.client.events

import java.io.Serializable

data class WorkboxMessageUpdatedEvent(
    val userId: Serializable,
    val workboxId: Serializable,
    val messageId: Serializable,
    val action: String,
    val rawMessage: HashMap<String,Any>,
    val unreadMessagesCount: Serializable
)
