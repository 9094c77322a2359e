/*
 * Models the enable_translations AI chat request, which carries a language and a participant id
 * for caption translation.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.EnableCaptionTranslationsMessageParams

data class EnableCaptionTranslationsMessage(
    @SerializedName("action")
    override val action: String = ACTION,
    @SerializedName("parameters")
    val parameters: EnableCaptionTranslationsMessageParams
) : BaseAiChatMessage {

    /**
     * The params constructor takes the participant id first and the language second, which is the
     * reverse of this constructor's order.
     */
    constructor(language: String, participantId: String) : this(
        parameters = EnableCaptionTranslationsMessageParams(participantId, language)
    )

    companion object {
        const val ACTION = "enable_translations"
    }

    override val content: String
        get() = "enable_translations"
}
