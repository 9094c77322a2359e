/*
 * Dagger factory that builds SmartPinsRepositoryImpl from two local data sources, two network data
 * sources and a WorkManager. Each get() resolves all five providers and hands the values to
 * newInstance, which calls the constructor in the same order; create builds a factory from
 * providers. The empty scope metadata marks it unscoped, and it keeps no instance between get()
 * calls.
 */
package com.renvevex.lime.smartpins;

import androidx.work.WorkManager;

import com.renvevex.lime.smartpins.data.area.AreaLocalDataSource;
import com.renvevex.lime.smartpins.data.area.AreaNetworkDataSource;
import com.renvevex.lime.smartpins.data.asset.AssetLocalDataSource;
import com.renvevex.lime.smartpins.data.asset.AssetNetworkDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SmartPinsRepositoryImpl_Factory implements Factory<SmartPinsRepositoryImpl> {
  /**
   * One provider per constructor argument, stored for use on each get().
   */
  private final Provider<AreaLocalDataSource> areaLocalDataSourceProvider;

  private final Provider<AssetLocalDataSource> assetLocalDataSourceProvider;

  private final Provider<AreaNetworkDataSource> areaNetworkDataSourceProvider;

  private final Provider<AssetNetworkDataSource> assetNetworkDataSourceProvider;

  private final Provider<WorkManager> workManagerProvider;

  public SmartPinsRepositoryImpl_Factory(Provider<AreaLocalDataSource> areaLocalDataSourceProvider,
      Provider<AssetLocalDataSource> assetLocalDataSourceProvider,
      Provider<AreaNetworkDataSource> areaNetworkDataSourceProvider,
      Provider<AssetNetworkDataSource> assetNetworkDataSourceProvider,
      Provider<WorkManager> workManagerProvider) {
    this.areaLocalDataSourceProvider = areaLocalDataSourceProvider;
    this.assetLocalDataSourceProvider = assetLocalDataSourceProvider;
    this.areaNetworkDataSourceProvider = areaNetworkDataSourceProvider;
    this.assetNetworkDataSourceProvider = assetNetworkDataSourceProvider;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public SmartPinsRepositoryImpl get() {
    // Every call asks each provider again, so whether the data sources are shared depends on those
    // providers.
    return newInstance(areaLocalDataSourceProvider.get(), assetLocalDataSourceProvider.get(), areaNetworkDataSourceProvider.get(), assetNetworkDataSourceProvider.get(), workManagerProvider.get());
  }

  public static SmartPinsRepositoryImpl_Factory create(
      Provider<AreaLocalDataSource> areaLocalDataSourceProvider,
      Provider<AssetLocalDataSource> assetLocalDataSourceProvider,
      Provider<AreaNetworkDataSource> areaNetworkDataSourceProvider,
      Provider<AssetNetworkDataSource> assetNetworkDataSourceProvider,
      Provider<WorkManager> workManagerProvider) {
    return new SmartPinsRepositoryImpl_Factory(areaLocalDataSourceProvider, assetLocalDataSourceProvider, areaNetworkDataSourceProvider, assetNetworkDataSourceProvider, workManagerProvider);
  }

  /**
   * Argument order must match the SmartPinsRepositoryImpl constructor: area local, asset local,
   * area network, asset network, then WorkManager.
   */
  public static SmartPinsRepositoryImpl newInstance(AreaLocalDataSource areaLocalDataSource,
      AssetLocalDataSource assetLocalDataSource, AreaNetworkDataSource areaNetworkDataSource,
      AssetNetworkDataSource assetNetworkDataSource, WorkManager workManager) {
    return new SmartPinsRepositoryImpl(areaLocalDataSource, assetLocalDataSource, areaNetworkDataSource, assetNetworkDataSource, workManager);
  }
}
