/*
 * Tells Dagger which concrete class to supply for each of seven interfaces: the network and local
 * data sources, the two V1 providers, the repository, the settings holder and the custom-fields
 * holder. Each abstract @Binds method maps an interface to its implementation, which Dagger builds
 * through that class's own injectable constructor and hands out under the interface type. Every
 * binding carries @AppScope, so a component of that scope keeps one instance per interface and
 * gives it to every injector.
 */
package com.renvevex.lime.workbox.di;

import com.renvevex.lime.customfields.storage.CustomFieldsHolder;
import com.renvevex.lime.customfields.storage.CustomFieldsHolderImpl;
import com.renvevex.lime.hlsdk.di.AppScope;
import com.renvevex.lime.workbox.WorkboxRepository;
import com.renvevex.lime.workbox.WorkboxRepositoryImpl;
import com.renvevex.lime.workbox.data.WorkboxLocalDataSource;
import com.renvevex.lime.workbox.data.WorkboxLocalDataSourceImpl;
import com.renvevex.lime.workbox.data.WorkboxNetworkDataSource;
import com.renvevex.lime.workbox.data.WorkboxNetworkDataSourceImpl;
import com.renvevex.lime.workbox.util.WorkboxSettingHolderImpl;
import com.renvevex.lime.workbox.util.WorkboxSettingsHolder;
import com.renvevex.lime.workbox.v1.HistoryWorkboxesV1Provider;
import com.renvevex.lime.workbox.v1.HistoryWorkboxesV1ProviderImpl;
import com.renvevex.lime.workbox.v1.WorkboxesV1Provider;
import com.renvevex.lime.workbox.v1.WorkboxesV1ProviderImpl;

import dagger.Binds;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public interface InternalWorkboxModule {

    @Binds
    @NotNull
    @AppScope
    WorkboxNetworkDataSource bindWorkboxNetworkDataSource(
            @NotNull WorkboxNetworkDataSourceImpl dataSource);

    @Binds
    @NotNull
    @AppScope
    WorkboxLocalDataSource bindWorkboxLocalDataSource(
            @NotNull WorkboxLocalDataSourceImpl dataSource);

    @Binds
    @NotNull
    @AppScope
    WorkboxesV1Provider bindWorkboxesV1Provider(
            @NotNull WorkboxesV1ProviderImpl provider);

    @Binds
    @NotNull
    @AppScope
    HistoryWorkboxesV1Provider bindHistoryWorkboxesV1Provider(
            @NotNull HistoryWorkboxesV1ProviderImpl provider);

    /**
     * Worker factories that ask for WorkboxRepository get a WorkboxRepositoryImpl through this
     * binding.
     */
    @Binds
    @NotNull
    @AppScope
    WorkboxRepository bindWorkboxRepository(
            @NotNull WorkboxRepositoryImpl repository);

    @Binds
    @NotNull
    @AppScope
    WorkboxSettingsHolder bindWorkboxSettingHolder(
            @NotNull WorkboxSettingHolderImpl workboxSettingHolder);

    /**
     * The custom-fields holder lives in another package but is bound here, so it gets the same app
     * scope as the workbox bindings.
     */
    @Binds
    @NotNull
    @AppScope
    CustomFieldsHolder bindCustomFieldsHolder(
            @NotNull CustomFieldsHolderImpl customFieldsHolder);
}
