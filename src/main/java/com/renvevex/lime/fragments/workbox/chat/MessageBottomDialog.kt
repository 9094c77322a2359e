/*
 * Holds a message's id, uuid and flags for which actions its bottom-sheet menu shows.
 */
package com.renvevex.lime.fragments.workbox.chat

data class MessageBottomDialog(
    val messageId: Int,
    val messageUuid: String,
    val showDeleteItem: Boolean,
    val showRetryItem: Boolean,
    val showCopyTextItem: Boolean,
    val showEditItem: Boolean,
    val showReadByItem: Boolean
)
