/*
 * Builds three chained Gson bindings for parsing AI chat messages. The injected Gson feeds the
 * adaptive-card params deserializer. A Gson that registers that deserializer feeds the message
 * deserializer. The @AiChat Gson then registers the message deserializer for BaseAiChatMessage.
 */
package com.renvevex.lime.hlsdk.message.di.ai

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvevex.lime.hlsdk.di.AiChat
import com.renvevex.lime.hlsdk.di.SdkScope
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AdaptiveCardParamsDeserializer
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiChatMessageDeserializer
import com.renvevex.lime.hlsdk.message.ai.data.model.BaseAiChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.adaptiveCard.BaseAdaptiveCardParams
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module
object AiMapperModule {

    @JvmStatic
    @SdkScope
    @Provides
    fun provideAdaptiveCardParamsDeserializer(gson: Gson): AdaptiveCardParamsDeserializer {
        return AdaptiveCardParamsDeserializer(gson)
    }

    @JvmStatic
    @SdkScope
    @Provides
    fun provideAiChatMessageDeserializer(adaptiveCardParamsDeserializer: AdaptiveCardParamsDeserializer): AiChatMessageDeserializer {
        // A fresh Gson, so the custom BaseAdaptiveCardParams handling applies only inside message
        // parsing.
        val gson = GsonBuilder()
            .registerTypeAdapter(BaseAdaptiveCardParams::class.java, adaptiveCardParamsDeserializer)
            .create()

        return AiChatMessageDeserializer(gson)
    }

    @JvmStatic
    @SdkScope
    @Provides
    @AiChat
    fun provideGsonForAiMessageMapper(aiChatMessageDeserializer: AiChatMessageDeserializer): Gson {
        // The @AiChat qualifier keeps this Gson separate from the unqualified one consumed above;
        // without it Dagger would report a dependency cycle.
        return GsonBuilder()
            .registerTypeAdapter(BaseAiChatMessage::class.java, aiChatMessageDeserializer)
            .create()
    }
}
