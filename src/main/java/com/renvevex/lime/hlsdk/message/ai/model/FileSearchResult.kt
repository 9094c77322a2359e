/*
 * Gson model of one file search hit: name, MIME type, index, file URL and thumbnail URL, keyed in
 * snake_case.
 */
package com.renvevex.lime.hlsdk.message.ai.model

import com.google.gson.annotations.SerializedName

data class FileSearchResult(
    @SerializedName("file_name")
    val fileName: String,
    @SerializedName("mime_type")
    val mimeType: String,
    @SerializedName("file_index")
    val fileIndex: Int,
    @SerializedName("file_url")
    val fileUrl: String,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String
)
