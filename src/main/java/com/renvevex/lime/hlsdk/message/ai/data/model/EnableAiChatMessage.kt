/*
 * Models the enable_ai AI chat request. Callers pass an EnableAiMessageParams directly, since no
 * shorter constructor exists, and action defaults to the enable_ai tag.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.EnableAiMessageParams

data class EnableAiChatMessage(
    @SerializedName("action")
    override val action: String = ACTION,
    @SerializedName("parameters")
    val parameters: EnableAiMessageParams
) : BaseAiChatMessage{
    companion object {
        const val ACTION = "enable_ai"
    }
    override val content: String
        get() = "enable_ai"
}
