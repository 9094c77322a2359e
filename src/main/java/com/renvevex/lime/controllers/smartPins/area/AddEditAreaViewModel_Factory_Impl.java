/*
 * Implements AddEditAreaViewModel.Factory by delegating to an AddEditAreaViewModel_Factory.
 * Callers give only the SavedStateHandle; the delegate adds the repository from its provider and
 * calls the view model constructor.
 */
package com.renvevex.lime.controllers.smartPins.area;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class AddEditAreaViewModel_Factory_Impl implements AddEditAreaViewModel.Factory {
  private final AddEditAreaViewModel_Factory delegateFactory;

  AddEditAreaViewModel_Factory_Impl(AddEditAreaViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AddEditAreaViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  /**
   * Returns an InstanceFactory around a single new adapter, so each get yields that one object;
   * createFactoryProvider builds the identical wrapper typed as dagger.internal.Provider.
   */
  public static Provider<AddEditAreaViewModel.Factory> create(
      AddEditAreaViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new AddEditAreaViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<AddEditAreaViewModel.Factory> createFactoryProvider(
      AddEditAreaViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new AddEditAreaViewModel_Factory_Impl(delegateFactory));
  }
}
