/*
 * Models a Gson-mapped chat message whose action defaults to ACTION and whose parameters object
 * holds the message text.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.TextChatMessageParams

data class TextFromAiChatMessage(
    @SerializedName("action") override val action: String = ACTION,
    @SerializedName("parameters") val parameters: TextChatMessageParams
): BaseAiChatMessage {

    companion object {
        const val ACTION = "text_from_ai"
    }

    /**
     * Exposes the text inside parameters as the shared content value.
     */
    override val content: String
        get() = parameters.message
}
