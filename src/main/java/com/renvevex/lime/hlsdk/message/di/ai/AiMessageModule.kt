/*
 * Supplies the @AiChat-qualified repositories for loading and sending AI chat messages. Both are
 * scoped to AiChatScope and both are backed by the same AiChatNetworkDataSource. Consumers must
 * request these types with the @AiChat qualifier to receive these implementations.
 */
package com.renvevex.lime.hlsdk.message.di.ai

import com.renvevex.lime.hlsdk.di.AiChat
import com.renvevex.lime.hlsdk.di.AiChatScope
import com.renvevex.lime.hlsdk.di.Gss
import com.renvevex.lime.hlsdk.message.LoadMessageRepository
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.SendMessageRepository
import com.renvevex.lime.hlsdk.message.ai.data.AiChatNetworkDataSource
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiInternalMessageDeserializer
import com.renvevex.lime.hlsdk.message.gss.AiGssLoadMessageRepository
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper
import com.renvevex.lime.hlsdk.message.gss.GssMessageRepository
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module
object AiMessageModule {

    @JvmStatic
    @AiChatScope
    @AiChat
    @Provides
    fun provideAiLoadMessageRepository(
        networkDataSource: AiChatNetworkDataSource,
        @Gss resourceRepository: ResourceRepository,
        @AiChat aiMessageMapper: GssMessageMapper,
        aiInternalMessageDeserializer: AiInternalMessageDeserializer
    ): LoadMessageRepository = AiGssLoadMessageRepository(
        networkDataSource, resourceRepository, aiMessageMapper, aiInternalMessageDeserializer
    )

    /**
     * Sending reuses the Gss repository class, pointed at the AI network source instead.
     */
    @JvmStatic
    @AiChatScope
    @AiChat
    @Provides
    fun provideAiMessageRepository(
        networkDataSource: AiChatNetworkDataSource
    ): SendMessageRepository = GssMessageRepository(networkDataSource)
}
