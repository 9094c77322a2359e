/*
 * Sends structured control requests over the internal AI channel. Each method wraps its arguments
 * in one request model, serializes it to JSON with the AI-chat-qualified Gson, and passes the
 * string to the internal data source's sendMessage, suspending until that call returns. The class
 * keeps no mutable state of its own, so the methods can be called in any order.
 */
package com.renvevex.lime.hlsdk.message.ai.data.internal

import com.google.gson.Gson
import com.renvevex.lime.hlsdk.di.AiChat
import com.renvevex.lime.hlsdk.di.SdkScope
import com.renvevex.lime.hlsdk.message.ai.data.model.AnalyzeImageChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.DisableCaptionTranslationsMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.EnableCaptionTranslationsMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.SearchFilesChatMessage
import javax.inject.Inject

@SdkScope
class AiInternalChatSendRepository @Inject constructor(
    private val dataSource: AiInternalChatNetworkDataSource,
    @AiChat private val gson: Gson
) {

    suspend fun sendAnalyzeImageRequest(imageId: String) {
        val message = AnalyzeImageChatMessage(imageId)
        val jsonString = gson.toJson(message)
        dataSource.sendMessage(jsonString)
    }

    suspend fun sendDisableCaptionTranslations(action: String) {
        val message = DisableCaptionTranslationsMessage(action)
        val jsonString = gson.toJson(message)
        dataSource.sendMessage(jsonString)
    }

    suspend fun sendEnableCaptionTranslations(action: String, newLang: String) {
        // The model takes the language first and the action second, the reverse of this method's
        // parameter order, so keep the arguments as written.
        val message = EnableCaptionTranslationsMessage(newLang, action)
        val jsonString = gson.toJson(message)
        dataSource.sendMessage(jsonString)
    }

    suspend fun sendSearchFilesRequest(query: String) {
        val message = SearchFilesChatMessage(query)
        val jsonString = gson.toJson(message)
        dataSource.sendMessage(jsonString)
    }
}
