/*
 * Deletion state: the deleter's name, if known, and whether this chat is deleted.
 */
package com.renvevex.lime.message

data class ChatDeletedEvent(
    val userName: String? = null,
    val currentChatDeleted: Boolean = false
)
