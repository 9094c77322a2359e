/*
 * Summarizes a chat: its session, its last-read and newest messages, and an unread count.
 */
package com.renvevex.libballyhooj.client.models

data class SessionChat(
        val session: GaldrSession,
        val mostRecentReadMessage: SessionMessage,
        val latestMessage: SessionMessage,
        val unreadCount: Int)
