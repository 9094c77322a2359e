/*
 * Fulfils ShowAssetViewModel.Factory by forwarding to a ShowAssetViewModel_Factory. A caller
 * supplies only the SavedStateHandle; the delegate adds the WorkManager and repository from its
 * providers.
 */
package com.renvevex.lime.controllers.smartPins.asset;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class ShowAssetViewModel_Factory_Impl implements ShowAssetViewModel.Factory {
  private final ShowAssetViewModel_Factory delegateFactory;

  ShowAssetViewModel_Factory_Impl(ShowAssetViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ShowAssetViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  /**
   * Wraps a single new adapter in an InstanceFactory so every get returns it;
   * createFactoryProvider does the same but is typed as dagger.internal.Provider.
   */
  public static Provider<ShowAssetViewModel.Factory> create(
      ShowAssetViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new ShowAssetViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ShowAssetViewModel.Factory> createFactoryProvider(
      ShowAssetViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new ShowAssetViewModel_Factory_Impl(delegateFactory));
  }
}
