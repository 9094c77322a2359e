/*
 * Holds one search result row, already formatted for display, with a callback that selects its
 * message.
 */
package com.renvevex.lime.viewmodels

import com.renvevex.libballyhooj.client.models.User

data class SearchedMessageUi(
    val id: String,
    val senderName: String,
    val groupName: String,
    val isOneToOneMessage: Boolean,
    val time: String,
    val message: String,
    val otherUsers: Array<User>,
    val onSelected: () -> Unit
)
