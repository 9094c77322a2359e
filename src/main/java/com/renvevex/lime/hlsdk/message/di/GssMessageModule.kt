/*
 * Dagger module that binds the Gss implementations of the load and send message repositories. Both
 * providers carry the @Gss qualifier and the @GssChatScope annotation. The load repository draws
 * on a @Gss ResourceRepository, a @Gss mapper and the network data source, while the send
 * repository needs only the network data source.
 */
package com.renvevex.lime.hlsdk.message.di

import com.renvevex.lime.hlsdk.di.Gss
import com.renvevex.lime.hlsdk.di.GssChatScope
import com.renvevex.lime.hlsdk.message.LoadMessageRepository
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.SendMessageRepository
import com.renvevex.lime.hlsdk.message.gss.GssLoadMessageRepository
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper
import com.renvevex.lime.hlsdk.message.gss.GssMessageRepository
import com.renvevex.lime.hlsdk.message.gss.GssNetworkDataSource

import dagger.Module
import dagger.Provides

import kotlin.jvm.JvmStatic

@Module
internal object GssMessageModule {
    @Provides
    @GssChatScope
    @Gss
    @JvmStatic
    fun provideGssLoadMessageRepository(
        @Gss repository: ResourceRepository,
        networkDataSource: GssNetworkDataSource,
        @Gss messageMapper: GssMessageMapper,
    ): LoadMessageRepository =
        GssLoadMessageRepository(
            networkDataSource = networkDataSource,
            resourceRepository = repository,
            messageMapper = messageMapper,
        )

    @Provides
    @GssChatScope
    @Gss
    @JvmStatic
    fun provideGssMessageRepository(
        networkDataSource: GssNetworkDataSource,
    ): SendMessageRepository =
        GssMessageRepository(
            networkDataSource = networkDataSource
        )
}
