/*
 * Models the disable_translations AI chat request for one participant. Gson writes the action tag
 * and the participant's parameters.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.DisableCaptionTranslationsMessageParams

data class DisableCaptionTranslationsMessage(
    @SerializedName("action")
    override val action: String = ACTION,
    @SerializedName("parameters")
    val parameters: DisableCaptionTranslationsMessageParams
) : BaseAiChatMessage {

    constructor(participantId: String) : this(
        parameters = DisableCaptionTranslationsMessageParams(participantId)
    )
    companion object {
        const val ACTION = "disable_translations"
    }
    /**
     * This getter has no backing field, so Gson, which reads fields, leaves content out of the
     * JSON.
     */
    override val content: String
        get() = "disable_translations"
}
