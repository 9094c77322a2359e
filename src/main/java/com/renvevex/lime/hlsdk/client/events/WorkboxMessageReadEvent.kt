/*
 * Reports a user reading a workbox message, carrying that workbox's unread count and the workspace
 * badge count.
 */
package com.renvevex.lime.hlsdk.client.events

data class WorkboxMessageReadEvent(val userId: Int,
                                   val workboxId: Int,
                                   val messageId: Int,
                                   val workboxUnreadMessagesCount: Int,
                                   val workspaceWorkboxesBadgeCount: Int)
