/*
 * Gson model of up to two results; c0 is required, c1 nullable.
 */
package com.renvevex.lime.hlsdk.message.ai.model

import com.google.gson.annotations.SerializedName

data class FileSearchResultPair(
    @SerializedName("c0")
    val c0: FileSearchResult,
    @SerializedName("c1")
    val c1: FileSearchResult?
)
