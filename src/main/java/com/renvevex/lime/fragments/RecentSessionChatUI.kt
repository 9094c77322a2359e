/*
 * Holds one recent chat session's display data: id, token, latest message, participants, last
 * update time, and an unread count that defaults to zero.
 */
package com.renvevex.lime.fragments

import com.renvevex.libballyhooj.client.models.SessionMessage
import com.renvevex.libballyhooj.client.models.User
import java.util.Date

data class RecentSessionChatUI(
        val id: String,
        val token: String,
        val latestMessage: SessionMessage,
        val users: List<User>,
        val updatedAt: Date,
        val unreadCount: Int = 0
)
