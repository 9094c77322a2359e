/*
 * Models a Gson-mapped chat message with ACTION as its default action and a parameters object that
 * holds the text.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.TextChatMessageParams

data class TextToAiChatMessage(
    @SerializedName("action") override val action: String = ACTION,
    @SerializedName("parameters") val parameters: TextChatMessageParams
): BaseAiChatMessage {

    companion object {
        const val ACTION = "text_to_ai"
    }

    /**
     * Builds the message from plain text alone, so action takes its default ACTION value and the
     * text is wrapped in TextChatMessageParams.
     */
    constructor(message: String): this(parameters = TextChatMessageParams(message))

    override val content: String
        get() = parameters.message
}
