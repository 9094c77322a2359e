/*
 * Declares how the SDK-wide graph gets its shared objects. Most bindings return the HLClient
 * object under different interfaces, and the Gss session facade is HLGssVideoManager. Injection
 * therefore hands out those same objects, not new ones. Bindings marked SdkScope are created once
 * per component. The Gss resource repository has no scope, so each injection builds a new one. The
 * Gss and AiChat qualifiers keep the two GssMessageMapper bindings apart.
 */
package com.renvevex.lime.hlsdk.di

import android.content.Context

import com.google.gson.Gson
import com.renvevex.lime.hlsdk.client.AwsCredentialsProvider
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.HLNetworkFacade
import com.renvevex.lime.hlsdk.client.HLUserClient
import com.renvevex.lime.hlsdk.client.smartPins.HLSmartPinsClient
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxMessagesClient
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiInternalMessageDeserializer
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiMessageMapper
import com.renvevex.lime.hlsdk.message.gss.DefaultGssMessageMapper
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper
import com.renvevex.lime.hlsdk.message.gss.GssNetworkDataSource
import com.renvevex.lime.hlsdk.message.gss.GssResourceRepository
import com.renvevex.lime.hlsdk.misc.LocalFileCache
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepositoryImplementation
import com.renvevex.lime.hlsdk.models.galdr.GaldrChatManagerFacade
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager

import dagger.Module
import dagger.Provides

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Creates props of SdkScope
 */
@Module
internal object SdkModule {

    @SdkScope
    @Provides
    @JvmStatic
    fun providePureGson(): Gson {
        // A plain Gson with default settings. The AI bindings ask for an AiChat-qualified Gson,
        // which is a separate binding from this one.
        return Gson()
    }

    @SdkScope
    @Provides
    @JvmStatic
    fun provideHLNetworkFacade(): HLNetworkFacade {
        return HLClient
    }

    @Gss
    @SdkScope
    @Provides
    @JvmStatic
    fun provideGssMessageMapper(): GssMessageMapper {
        return DefaultGssMessageMapper()
    }

    /**
     * This has the same return type as the Gss mapper, so an injection site must name the AiChat
     * qualifier to get this one.
     */
    @AiChat
    @SdkScope
    @Provides
    @JvmStatic
    fun provideAiMessageMapper(@AiChat gson: Gson): GssMessageMapper {
        return AiMessageMapper(gson)
    }

    @SdkScope
    @Provides
    @JvmStatic
    fun provideAiInternalMessageDeserializer(@AiChat gson: Gson): AiInternalMessageDeserializer {
        // Uses the same AiChat-qualified Gson as the AI message mapper.
        return AiInternalMessageDeserializer(gson)
    }

    @Gss
    @Provides
    @JvmStatic
    fun provideGssResourceRepository(
        networkDataSource: GssNetworkDataSource,
        localFileCache: LocalFileCache
    ): ResourceRepository {
        return GssResourceRepository(networkDataSource, localFileCache)
    }

    @SdkScope
    @Provides
    @JvmStatic
    fun getAwsCredentialsProvider(): AwsCredentialsProvider {
        return HLClient
    }

    @SdkScope
    @Provides
    @JvmStatic
    fun provideAppNameRepository(context: Context): AppNameRepository {
        return AppNameRepositoryImplementation(context)
    }

    @SdkScope
    @Provides
    @JvmStatic
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO

    /**
     * SupervisorJob stops one failed child coroutine from cancelling its siblings or the scope.
     * Work runs on Dispatchers.Default unless a launch picks another dispatcher.
     */
    @SdkScope
    @Provides
    @JvmStatic
    fun provideCoroutineScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @SdkScope
    @Provides
    @JvmStatic
    fun provideGssNetworkFacade(): GssSessionFacade {
        return HLGssVideoManager
    }

    @SdkScope
    @Provides
    @JvmStatic
    fun provideGaldrChatManagerFacade(): GaldrChatManagerFacade {
        // Read from HLClient when the component first needs it, then kept for the component's
        // lifetime because of the scope.
        return HLClient.galdrChatManager
    }

    @SdkScope
    @Provides
    @JvmStatic
    fun provideHLWorkboxClient(): HLWorkboxClient {
        return HLClient
    }

    @SdkScope
    @Provides
    @JvmStatic
    fun provideHLUserClient(): HLUserClient {
        return HLClient
    }

    @SdkScope
    @Provides
    @JvmStatic
    fun provideHLWorkboxMessagesClient(): HLWorkboxMessagesClient {
        return HLClient
    }

    @SdkScope
    @Provides
    @JvmStatic
    fun provideHLSmartPinsClient(): HLSmartPinsClient {
        return HLClient
    }
}
