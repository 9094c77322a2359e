/*
 * Parses a chat message body into an AI message model. When Gson reports a JsonParseException, it
 * logs the error and returns null instead of throwing, but other exception types still propagate.
 */
package com.renvevex.lime.hlsdk.message.ai.data.mapper

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.renvevex.libballyhooj.gss.models.ChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.BaseAiChatMessage
import timber.log.Timber

class AiInternalMessageDeserializer(
    val gson: Gson
) {

    fun deserialize(chatMessage: ChatMessage): BaseAiChatMessage? {
        return try {
            gson.fromJson(chatMessage.body, BaseAiChatMessage::class.java)
        } catch (e: JsonParseException) {
            Timber.e(e, "Failed to parse server AI message")
            null
        }
    }
}
