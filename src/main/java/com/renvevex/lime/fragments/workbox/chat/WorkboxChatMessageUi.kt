/*
 * Pairs one chat message with what is needed to show it: sender name, avatar, failure and editing
 * flags, click handlers that receive the message, and received and read statuses that default to
 * INVALID.
 */
package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage

/**
 * Generated equality and hashCode cover every constructor property, the two listener objects
 * included, and since both statuses are var they can change after construction and alter the hash.
 */
data class WorkboxChatMessageUi(
    val message: BaseWorkboxChatMessage,
    val senderName: String,
    val showAvatar: Boolean,
    val showErrorFailed: Boolean,
    val workboxCreator: String? = null,
    val onClickListener: (BaseWorkboxChatMessage) -> Unit,
    val onLongClickListener: (BaseWorkboxChatMessage) -> Unit,
    val isEditing: Boolean = false,
    var receivedStatus: BaseWorkboxChatMessage.DeliveryStatus = BaseWorkboxChatMessage.DeliveryStatus.INVALID,
    var readStatus: BaseWorkboxChatMessage.DeliveryStatus = BaseWorkboxChatMessage.DeliveryStatus.INVALID
)
