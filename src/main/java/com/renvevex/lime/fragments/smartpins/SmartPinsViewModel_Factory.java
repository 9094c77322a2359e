/*
 * Builds SmartPinsViewModel instances from four injected dependencies. The constructor, or the
 * equivalent static create, stores one provider per dependency. get() pulls one value from each
 * provider and passes them in order to newInstance, which calls the view model's constructor.
 * Tests or other wiring can call newInstance directly with ready-made values and skip the
 * providers.
 */
package com.renvevex.lime.fragments.smartpins;

import androidx.work.WorkManager;

import com.renvevex.lime.hlsdk.client.HLUserClient;
import com.renvevex.lime.smartpins.SmartPinsRepository;
import com.renvevex.lime.smartpins.util.AreaSettingsHolder;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SmartPinsViewModel_Factory implements Factory<SmartPinsViewModel> {
  /**
   * Providers are stored instead of values, so each get() resolves its dependencies afresh, as
   * their own bindings decide.
   */
  private final Provider<SmartPinsRepository> areaRepositoryProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<HLUserClient> hlUserClientProvider;

  private final Provider<AreaSettingsHolder> areasSettingsHolderProvider;

  public SmartPinsViewModel_Factory(Provider<SmartPinsRepository> areaRepositoryProvider,
      Provider<WorkManager> workManagerProvider, Provider<HLUserClient> hlUserClientProvider,
      Provider<AreaSettingsHolder> areasSettingsHolderProvider) {
    this.areaRepositoryProvider = areaRepositoryProvider;
    this.workManagerProvider = workManagerProvider;
    this.hlUserClientProvider = hlUserClientProvider;
    this.areasSettingsHolderProvider = areasSettingsHolderProvider;
  }

  @Override
  public SmartPinsViewModel get() {
    // Argument order must match newInstance's parameters: repository, work manager, user client,
    // settings holder.
    return newInstance(areaRepositoryProvider.get(), workManagerProvider.get(), hlUserClientProvider.get(), areasSettingsHolderProvider.get());
  }

  public static SmartPinsViewModel_Factory create(
      Provider<SmartPinsRepository> areaRepositoryProvider,
      Provider<WorkManager> workManagerProvider, Provider<HLUserClient> hlUserClientProvider,
      Provider<AreaSettingsHolder> areasSettingsHolderProvider) {
    // Same result as calling the constructor directly.
    return new SmartPinsViewModel_Factory(areaRepositoryProvider, workManagerProvider, hlUserClientProvider, areasSettingsHolderProvider);
  }

  public static SmartPinsViewModel newInstance(SmartPinsRepository areaRepository,
      WorkManager workManager, HLUserClient hlUserClient, AreaSettingsHolder areasSettingsHolder) {
    // The only place the view model is constructed; a constructor change must be mirrored here.
    return new SmartPinsViewModel(areaRepository, workManager, hlUserClient, areasSettingsHolder);
  }
}
