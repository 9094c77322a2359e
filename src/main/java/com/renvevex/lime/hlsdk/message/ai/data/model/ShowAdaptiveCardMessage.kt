/*
 * Models a Gson-mapped chat message that holds adaptive card parameters under the "parameters"
 * key, with action defaulting to ACTION when built in Kotlin.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.adaptiveCard.BaseAdaptiveCardParams

data class ShowAdaptiveCardMessage(
    @SerializedName("action") override val action: String = ACTION,
    @SerializedName("parameters") val parameters: BaseAdaptiveCardParams
): BaseAiChatMessage {

    companion object {
        const val ACTION = "show_adaptive_card"
    }

    /**
     * Always returns the action name, not any text from the parameters.
     */
    override val content: String
        get() = ACTION
}
