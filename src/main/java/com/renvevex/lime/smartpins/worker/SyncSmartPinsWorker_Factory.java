/*
 * Builds SyncSmartPinsWorker instances for Dagger's assisted injection. Four injected providers
 * supply the repository, the HLUserClient and the area and asset settings holders, while the
 * caller passes the Context and WorkerParameters for each run. get resolves all four providers and
 * hands them, together with the two runtime arguments, to newInstance, which only calls the worker
 * constructor.
 */
package com.renvevex.lime.smartpins.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.renvevex.lime.hlsdk.client.HLUserClient;
import com.renvevex.lime.smartpins.SmartPinsRepository;
import com.renvevex.lime.smartpins.util.AreaSettingsHolder;
import com.renvevex.lime.smartpins.util.AssetSettingsHolder;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SyncSmartPinsWorker_Factory {
  // The four provider fields are set once in the constructor and only read in get, in the same
  // order as the worker constructor's parameters.
  private final Provider<SmartPinsRepository> smartPinsRepositoryProvider;

  private final Provider<HLUserClient> hlUserClientProvider;

  private final Provider<AreaSettingsHolder> areasSettingsHolderProvider;

  private final Provider<AssetSettingsHolder> assetsSettingsHolderProvider;

  public SyncSmartPinsWorker_Factory(Provider<SmartPinsRepository> smartPinsRepositoryProvider,
      Provider<HLUserClient> hlUserClientProvider,
      Provider<AreaSettingsHolder> areasSettingsHolderProvider,
      Provider<AssetSettingsHolder> assetsSettingsHolderProvider) {
    this.smartPinsRepositoryProvider = smartPinsRepositoryProvider;
    this.hlUserClientProvider = hlUserClientProvider;
    this.areasSettingsHolderProvider = areasSettingsHolderProvider;
    this.assetsSettingsHolderProvider = assetsSettingsHolderProvider;
  }

  public static SyncSmartPinsWorker_Factory create(
      Provider<SmartPinsRepository> smartPinsRepositoryProvider,
      Provider<HLUserClient> hlUserClientProvider,
      Provider<AreaSettingsHolder> areasSettingsHolderProvider,
      Provider<AssetSettingsHolder> assetsSettingsHolderProvider) {
    return new SyncSmartPinsWorker_Factory(smartPinsRepositoryProvider, hlUserClientProvider, areasSettingsHolderProvider, assetsSettingsHolderProvider);
  }

  // Static, so a worker can be built from dependencies that are already resolved, without creating
  // a factory or any providers.
  public static SyncSmartPinsWorker newInstance(Context context, WorkerParameters params,
      SmartPinsRepository smartPinsRepository, HLUserClient hlUserClient,
      AreaSettingsHolder areasSettingsHolder, AssetSettingsHolder assetsSettingsHolder) {
    return new SyncSmartPinsWorker(context, params, smartPinsRepository, hlUserClient, areasSettingsHolder, assetsSettingsHolder);
  }

  public SyncSmartPinsWorker get(Context context, WorkerParameters params) {
    // Each provider is queried on every call, so unscoped bindings give each worker its own
    // instances while scoped ones are shared across workers.
    return newInstance(context, params, smartPinsRepositoryProvider.get(), hlUserClientProvider.get(), areasSettingsHolderProvider.get(), assetsSettingsHolderProvider.get());
  }
}
