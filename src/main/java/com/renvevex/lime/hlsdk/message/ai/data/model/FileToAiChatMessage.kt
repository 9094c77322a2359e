/*
 * Models the file_to_ai AI chat request, which carries a file's name, content type and source URL
 * as parameters.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.FileToAiChatMessageParams

data class FileToAiChatMessage(
    @SerializedName("action")
    override val action: String = ACTION,
    @SerializedName("parameters")
    val parameters: FileToAiChatMessageParams
) : BaseAiChatMessage{

    constructor(fileName: String, contentType: String, sourceUrl: String) :
        this(parameters = FileToAiChatMessageParams(fileName, contentType, sourceUrl))

    /**
     * Unlike the fixed tags of the other messages, content here is the file's source URL.
     */
    override val content: String
        get() = parameters.sourceUrl
    companion object {
        const val ACTION = "file_to_ai"
    }
}
