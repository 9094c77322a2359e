/*
 * Models the show_caption AI chat request. Unlike the other messages here it has no shortcut
 * constructor, so callers must build the parameters object themselves.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.CaptionTranslationMessageParams

data class CaptionTranslationMessage(
    @SerializedName("action")
    override val action: String = CaptionTranslationMessage.ACTION,
    @SerializedName("parameters")
    val parameters: CaptionTranslationMessageParams
) : BaseAiChatMessage {
    companion object {
        const val ACTION = "show_caption"
    }

    override val content: String
        get() = "show_caption"
}
