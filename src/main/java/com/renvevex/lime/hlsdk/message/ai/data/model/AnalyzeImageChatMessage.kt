/*
 * Models the analyze_image AI chat request. Gson writes its action tag under the action JSON key
 * and its resource parameters under the parameters key.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.AnalyzeImageMessageParams

data class AnalyzeImageChatMessage(
    @SerializedName("action")
    override val action: String = ACTION,
    @SerializedName("parameters")
    val parameters: AnalyzeImageMessageParams
) : BaseAiChatMessage{

    /**
     * Takes just a resource id, and action keeps its ACTION default.
     */
    constructor(resourceId: String) :
            this(parameters = AnalyzeImageMessageParams(resourceId))

    override val content: String
        get() = "analyze_image"
    companion object {
        const val ACTION = "analyze_image"
    }
}
