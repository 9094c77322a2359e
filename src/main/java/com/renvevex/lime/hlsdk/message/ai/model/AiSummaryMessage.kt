/*
 * Gson model holding a single message string under the key message.
 */
package com.renvevex.lime.hlsdk.message.ai.model

import com.google.gson.annotations.SerializedName

data class AiSummaryMessage(
    @SerializedName("message")
    val message: String
)
