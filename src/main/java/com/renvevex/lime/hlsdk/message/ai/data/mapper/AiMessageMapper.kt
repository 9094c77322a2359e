/*
 * Converts between the AI chat's JSON wire format and plain strings. Incoming bodies are parsed
 * and reduced to their content, while outgoing text and attachments are wrapped in AI message
 * models and serialized with the same Gson.
 */
package com.renvevex.lime.hlsdk.message.ai.data.mapper

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.renvevex.libballyhooj.utils.HLMarkdownUtils
import com.renvevex.lime.hlsdk.message.ai.data.model.BaseAiChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.FileToAiChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.TextToAiChatMessage
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper
import java.net.URLDecoder
import timber.log.Timber

class AiMessageMapper(
    private val gson: Gson
) : GssMessageMapper {

    override fun mapFromServerFormat(original: String): String {
        return try {
            // A null parse or null content falls back to the original string. File content is
            // URL-decoded, so "a%20b.pdf" becomes "a b.pdf".
            gson.fromJson(original, BaseAiChatMessage::class.java)?.run {
                if (this is FileToAiChatMessage) {
                    content?.let { URLDecoder.decode(it, "UTF-8") }
                } else {
                    content
                }
            } ?: original
        } catch (e: JsonParseException) {
            Timber.e(e, "Failed to parse server AI message")
            original
        }
    }

    override fun mapToServerFormat(message: String): String {
        return gson.toJson(TextToAiChatMessage(message))
    }

    override fun mapToServerFormat(
        filename: String,
        resourceId: String,
        folderId: String?,
        mimeType: String
    ): String {
        // The "gss" literal, resourceId, folderId and mimeType build the plain attach text, which
        // the model receives after filename and mimeType.
        val plainMessage = HLMarkdownUtils.generatePlainAttachMessage(
            "gss",
            resourceId,
            folderId,
            mimeType
        )
        return gson.toJson(
            FileToAiChatMessage(
                filename,
                mimeType,
                plainMessage
            )
        )
    }
}
