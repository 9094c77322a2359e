/*
 * Gson maps file name, content type and source URL to snake_case keys; content type defaults to
 * image/jpeg.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model.parameters

import com.google.gson.annotations.SerializedName

data class FileToAiChatMessageParams(
    @SerializedName("file_name")
    val fileName: String,
    @SerializedName("content_type")
    val contentType: String = "image/jpeg",
    @SerializedName("source_url")
    val sourceUrl: String
)
