/*
 * Dagger module that maps the workbox messages repository, network data source and local data
 * source interfaces to their implementation classes, so anything injecting one of these interfaces
 * receives the matching Impl.
 */
package com.renvevex.lime.workboxmessages.di;

import com.renvevex.lime.hlsdk.di.AppScope;
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository;
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepositoryImpl;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesLocalDataSource;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesLocalDataSourceImpl;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesNetworkDataSource;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesNetworkDataSourceImpl;

import dagger.Binds;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public interface InternalWorkboxMessagesModule {

    @Binds
    @AppScope
    @NotNull
    WorkboxMessagesRepository bindWorkboxMessagesRepository(
            @NotNull WorkboxMessagesRepositoryImpl dataSource
    );

    @Binds
    @AppScope
    @NotNull
    WorkboxMessagesNetworkDataSource bindWorkboxMessagesNetworkDataSource(
            @NotNull WorkboxMessagesNetworkDataSourceImpl dataSource
    );

    @Binds
    @AppScope
    @NotNull
    WorkboxMessagesLocalDataSource bindWorkboxMessagesLocalDataSource(
            @NotNull WorkboxMessagesLocalDataSourceImpl dataSource
    );

}
