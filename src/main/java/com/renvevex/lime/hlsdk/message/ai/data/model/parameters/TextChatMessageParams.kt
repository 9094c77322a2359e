/*
 * Gson body with a message string; content_type defaults to text/plain when omitted.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model.parameters

import com.google.gson.annotations.SerializedName

data class TextChatMessageParams(
    @SerializedName("message")
    val message: String,
    @SerializedName("content_type")
    val contentType: String = "text/plain"
)
