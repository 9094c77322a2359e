/*
 * Dagger module that builds the chat-scoped message repositories from one SessionData, each
 * provider taking only the slice it needs: the session token for network-backed repositories, and
 * the id, users or initial message for local ones. GaldrChatScope makes each binding a single
 * instance within that scope. The load repository consumes the resource repository bound here, so
 * the @Galdr qualifier must stay the same on that provider and on the consuming parameter.
 */
package com.renvevex.lime.message.di

import com.renvevex.lime.hlsdk.di.Galdr
import com.renvevex.lime.hlsdk.di.GaldrChatScope
import com.renvevex.lime.hlsdk.message.LoadMessageRepository
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.SendMessageRepository
import com.renvevex.lime.hlsdk.message.galdr.GaldrChatDataSource
import com.renvevex.lime.hlsdk.message.galdr.GaldrLoadMessageRepository
import com.renvevex.lime.hlsdk.message.galdr.GaldrMessageRepository
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSource
import com.renvevex.lime.hlsdk.message.galdr.GaldrResourceRepository
import com.renvevex.lime.hlsdk.misc.LocalFileCache
import com.renvevex.lime.hlsdk.misc.PictureWorker
import com.renvevex.lime.hlsdk.models.galdr.GaldrChatManagerFacade
import com.renvevex.lime.message.ChatDeleteRepository
import dagger.Module
import dagger.Provides
import kotlinx.coroutines.CoroutineDispatcher

@Module
object GaldrMessageModule {
    @Galdr
    @GaldrChatScope
    @JvmStatic
    @Provides
    fun provideGaldrNetworkRepository(
        sessionData: SessionData,
        galdrNetworkDataSource: GaldrNetworkDataSource,
        pictureWorker: PictureWorker,
        localFileCache: LocalFileCache,
        ioDispatcher: CoroutineDispatcher,
    ): SendMessageRepository {
        // Sending goes through the network source with the session token, using the picture worker
        // and file cache for attachments and the injected dispatcher for IO work.
        return GaldrMessageRepository(
            sessionData.sessionToken,
            galdrNetworkDataSource,
            pictureWorker,
            localFileCache,
            ioDispatcher,
        )
    }

    @Galdr
    @GaldrChatScope
    @JvmStatic
    @Provides
    fun getGaldrResourceRepository(
        sessionData: SessionData,
        galdrNetworkDataSource: GaldrNetworkDataSource,
        localFileCache: LocalFileCache,
        ioDispatcher: CoroutineDispatcher,
    ): ResourceRepository {
        return GaldrResourceRepository(
            sessionData.sessionToken,
            galdrNetworkDataSource,
            localFileCache,
            ioDispatcher,
        )
    }

    @Galdr
    @GaldrChatScope
    @JvmStatic
    @Provides
    fun provideGaldrLoadMessageRepository(
        sessionData: SessionData,
        @Galdr resourceRepository: ResourceRepository,
        galdrChatDataSource: GaldrChatDataSource,
        galdrChatManager: GaldrChatManagerFacade,
    ): LoadMessageRepository {
        // Loading is keyed by session id and seeded with the initial message and users, not the
        // token; resource fetching is delegated to the injected repository.
        return GaldrLoadMessageRepository(
            sessionData.sessionId, sessionData.initialMessage, sessionData.users,
            resourceRepository,
            galdrChatDataSource, galdrChatManager,
        )
    }

    @GaldrChatScope
    @JvmStatic
    @Provides
    fun provideChatDeleteRepository(
        sessionData: SessionData,
        galdrChatDataSource: GaldrChatDataSource,
        galdrNetworkDataSource: GaldrNetworkDataSource,
    ): ChatDeleteRepository {
        return ChatDeleteRepository(
            sessionData.sessionId, sessionData.users, galdrChatDataSource,
            galdrNetworkDataSource
        )
    }
}
