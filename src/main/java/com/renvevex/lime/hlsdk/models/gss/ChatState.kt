/*
 * Immutable holder of chats and seen-message timestamps, both keyed by string.
 */
package com.renvevex.lime.hlsdk.models.gss

import com.renvevex.libballyhooj.gss.models.Chat

data class ChatState (
    val chats : Map<String,Chat> = mapOf(),
    val seenMessageTimestamps : Map<String,Double> = mapOf()
)
