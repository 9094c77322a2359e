/*
 * Binds each smart-pins interface to its implementation for Dagger, so a request for an area or
 * asset data source, either settings holder, or SmartPinsRepository receives the matching Impl
 * class. Every binding carries AppScope, so within that scope each Impl is created once and then
 * shared.
 */
package com.renvevex.lime.smartpins.di;

import com.renvevex.lime.hlsdk.di.AppScope;
import com.renvevex.lime.smartpins.SmartPinsRepository;
import com.renvevex.lime.smartpins.SmartPinsRepositoryImpl;
import com.renvevex.lime.smartpins.data.area.AreaLocalDataSource;
import com.renvevex.lime.smartpins.data.area.AreaLocalDataSourceImpl;
import com.renvevex.lime.smartpins.data.area.AreaNetworkDataSource;
import com.renvevex.lime.smartpins.data.area.AreaNetworkDataSourceImpl;
import com.renvevex.lime.smartpins.data.asset.AssetLocalDataSource;
import com.renvevex.lime.smartpins.data.asset.AssetLocalDataSourceImpl;
import com.renvevex.lime.smartpins.data.asset.AssetNetworkDataSource;
import com.renvevex.lime.smartpins.data.asset.AssetNetworkDataSourceImpl;
import com.renvevex.lime.smartpins.util.AreaSettingsHolder;
import com.renvevex.lime.smartpins.util.AreaSettingsHolderImpl;
import com.renvevex.lime.smartpins.util.AssetSettingsHolder;
import com.renvevex.lime.smartpins.util.AssetSettingsHolderImpl;

import dagger.Binds;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public interface InternalSmartPinsModule {

    @AppScope
    @Binds
    @NotNull
    AreaNetworkDataSource bindAreaNetworkDataSource(@NotNull AreaNetworkDataSourceImpl areaNetworkDataSource);

    @AppScope
    @Binds
    @NotNull
    AreaLocalDataSource bindAreaLocalDataSource(@NotNull AreaLocalDataSourceImpl areaLocalDataSource);

    /**
     * The annotations here are in a different order from the other bindings, which has no effect
     * on Dagger.
     */
    @Binds
    @AppScope
    @NotNull
    AreaSettingsHolder bindAreaSettingsHolder(@NotNull AreaSettingsHolderImpl areaSettingsHolderImpl);
    
    @AppScope
    @Binds
    @NotNull
    AssetLocalDataSource bindAssetLocalDataSource(@NotNull AssetLocalDataSourceImpl assetLocalDataSource);

    @AppScope
    @Binds
    @NotNull
    AssetNetworkDataSource bindAssetNetworkDataSource(@NotNull AssetNetworkDataSourceImpl assetNetworkDataSource);

    @AppScope
    @Binds
    @NotNull
    AssetSettingsHolder bindAssetSettingsHolder(@NotNull AssetSettingsHolderImpl assetSettingsHolderImpl);

    /**
     * Binding the repository through the same scope means every consumer of SmartPinsRepository
     * gets the single instance kept for that scope.
     */
    @AppScope
    @Binds
    @NotNull
    SmartPinsRepository bindSmartPinsRepository(@NotNull SmartPinsRepositoryImpl smartPinsRepositoryImpl);
}
