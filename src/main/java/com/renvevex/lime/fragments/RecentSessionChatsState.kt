package com.renvevex.lime.fragments

import com.renvevex.libballyhooj.client.models.GaldrSession

/**
 * What the recent chats tab shows.
 */
sealed interface RecentSessionChatsState

/** No network and no chats loaded. */
object NetworkUnavailable : RecentSessionChatsState

/**
 * The recent chats, newest first as the chat manager orders them. Each one is a new state: the
 * sessions' equality leaves out their latest message and unread count, which change in place.
 */
class RecentSessionChats(val chats: List<GaldrSession>) : RecentSessionChatsState
