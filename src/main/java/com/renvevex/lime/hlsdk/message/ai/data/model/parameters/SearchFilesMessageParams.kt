/*
 * Wraps one keywords string, serialized by Gson under the key keywords.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model.parameters

import com.google.gson.annotations.SerializedName

data class SearchFilesMessageParams(
    @SerializedName("keywords")
    val keywords: String
)
