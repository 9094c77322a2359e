/*
 * Holds one resource ID, which Gson maps to the "resource_id" key.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model.parameters

import com.google.gson.annotations.SerializedName

data class AnalyzeImageMessageParams(
    @SerializedName("resource_id")
    val resourceId: String
)
