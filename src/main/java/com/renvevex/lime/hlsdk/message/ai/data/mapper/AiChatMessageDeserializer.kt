/*
 * Turns a raw AI chat JSON object into the matching message model by reading its action field.
 * Each branch asks the injected Gson to build the concrete class for that action, so one entry
 * point covers every message kind the AI channel carries. Unknown actions end in a
 * JsonParseException, which is the exception type that AiInternalMessageDeserializer and
 * AiMessageMapper catch around their BaseAiChatMessage parses.
 */
package com.renvevex.lime.hlsdk.message.ai.data.mapper

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.renvevex.lime.hlsdk.message.ai.data.model.AnalyzeImageChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.BaseAiChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.CaptionTranslationMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.DisableCaptionTranslationsMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.EnableAiChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.EnableCaptionTranslationsMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.FileToAiChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.SearchFilesChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.ShowAdaptiveCardMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.TextFromAiChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.TextToAiChatMessage
import java.lang.reflect.Type

class AiChatMessageDeserializer(
    private val gson: Gson
) : JsonDeserializer<BaseAiChatMessage> {

    /**
     * The context argument is not used. All parsing goes through the injected Gson with a concrete
     * class, so, for example, {"action":"show_caption"} yields a CaptionTranslationMessage.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): BaseAiChatMessage {
        // A missing action makes this lookup null and falls to the else branch below.
        val action = json.asJsonObject["action"]?.asString
        // Strings are compared exactly, so "Text_To_AI" or a value with padding spaces falls to
        // the else branch.
        return when (action) {
            "text_to_ai" -> gson.fromJson(json, TextToAiChatMessage::class.java)
            "enable_translations" -> gson.fromJson(json, EnableCaptionTranslationsMessage::class.java)
            "enable_ai" -> gson.fromJson(json, EnableAiChatMessage::class.java)
            "disable_translations" -> gson.fromJson(json, DisableCaptionTranslationsMessage::class.java)
            "text_from_ai" -> gson.fromJson(json, TextFromAiChatMessage::class.java)
            "file_to_ai" -> gson.fromJson(json, FileToAiChatMessage::class.java)
            "show_caption" -> gson.fromJson(json, CaptionTranslationMessage::class.java)
            "show_adaptive_card" -> gson.fromJson(json, ShowAdaptiveCardMessage::class.java)
            "search_files" -> gson.fromJson(json, SearchFilesChatMessage::class.java)
            "analyze_image" -> gson.fromJson(json, AnalyzeImageChatMessage::class.java)
            else -> throw JsonParseException("Invalid AI message json: $json")
        }
    }
}
