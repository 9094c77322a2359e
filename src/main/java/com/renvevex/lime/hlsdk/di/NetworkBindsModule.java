/*
 * Tells Dagger which implementation to supply wherever either Galdr data source interface is
 * requested. Each @Binds method maps an interface to its Impl class without adding code, and
 * because of SdkScope one instance of each Impl is shared per SdkComponent.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.message.galdr.GaldrChatDataSource;
import com.renvevex.lime.hlsdk.message.galdr.GaldrChatDataSourceImpl;
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSource;
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSourceImpl;

import dagger.Binds;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public interface NetworkBindsModule {

    @Binds
    @SdkScope
    @NotNull
    GaldrChatDataSource bindGaldrChatDataSource(@NotNull GaldrChatDataSourceImpl dataSource);

    @Binds
    @SdkScope
    @NotNull
    GaldrNetworkDataSource bindGaldrNetworkDataSource(@NotNull GaldrNetworkDataSourceImpl dataSource);

}
