package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.misc.ext.getLastReadMessageForCurrentUser
import timber.log.Timber

internal suspend fun WorkboxChatViewModel.setLastReadMessage(
    messageUi: WorkboxChatMessageUi
) {
    // Negative ids are never marked as read.
    if (messageUi.message.id < 0) {
        return
    }
    // Ids at or below the initial last-read id are ignored; null or zero skips this check.
    if (initialLastReadMessage != null && initialLastReadMessage!! > 0) {
        if (messageUi.message.id <= initialLastReadMessage!!) {
            return
        }
    }
    val workbox = workboxRepository.getLocalWorkboxById(workboxId = workboxId)
    val lastReadMessage = workbox?.getLastReadMessageForCurrentUser() ?: 0
    // Only moves forward: ids not above the stored value (0 if none) are dropped.
    if (messageUi.message.id <= lastReadMessage) {
        return
    }
    workboxRepository.enqueueLastReadMessage(
        workboxId = workboxId,
        messageId = messageUi.message.id,
        forceUpload = false
    )
    currentLastReadMessageId = messageUi.message.id
    Timber.d("setLastReadMessage: ${messageUi.message}")
    updateLocalUnreadMessagesCount(messageUi)
    updateLocalLastReadMessage(messageUi)
}
