/*
 * Models the search_files AI chat request, whose parameters hold the keyword string to search for.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.SearchFilesMessageParams

data class SearchFilesChatMessage(
    @SerializedName("action")
    override val action: String = ACTION,
    @SerializedName("parameters")
    val parameters: SearchFilesMessageParams
) : BaseAiChatMessage {

    /**
     * The keywords come as a single String and are passed straight to the params, while action
     * keeps its search_files default.
     */
    constructor(keywords: String) :
            this(parameters = SearchFilesMessageParams(keywords))

    override val content: String
        get() = "search_files"
    companion object {
        const val ACTION = "search_files"
    }
}
