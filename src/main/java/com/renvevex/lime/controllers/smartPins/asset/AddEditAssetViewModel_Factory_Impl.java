/*
 * Exposes AddEditAssetViewModel_Factory through the AddEditAssetViewModel.Factory interface. Its
 * create takes just a SavedStateHandle and passes it to the delegate's get, which looks up the
 * repository and constructs the view model.
 */
package com.renvevex.lime.controllers.smartPins.asset;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class AddEditAssetViewModel_Factory_Impl implements AddEditAssetViewModel.Factory {
  private final AddEditAssetViewModel_Factory delegateFactory;

  AddEditAssetViewModel_Factory_Impl(AddEditAssetViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AddEditAssetViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  /**
   * Puts one newly made adapter inside an InstanceFactory, whose get returns that same adapter
   * each time; createFactoryProvider repeats this with the dagger.internal.Provider return type.
   */
  public static Provider<AddEditAssetViewModel.Factory> create(
      AddEditAssetViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new AddEditAssetViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<AddEditAssetViewModel.Factory> createFactoryProvider(
      AddEditAssetViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new AddEditAssetViewModel_Factory_Impl(delegateFactory));
  }
}
