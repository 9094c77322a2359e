/*
 * Makes WorkboxSettingsViewModel_Factory usable as WorkboxSettingsViewModel.Factory by forwarding
 * create(handle) to the delegate's get(handle). Both static methods wrap one new adapter in
 * InstanceFactory, so every get on the returned Provider yields that single adapter. They differ
 * only in the declared return type.
 */
package com.renvevex.lime.fragments.workbox.settings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkboxSettingsViewModel_Factory_Impl implements WorkboxSettingsViewModel.Factory {
  private final WorkboxSettingsViewModel_Factory delegateFactory;

  // The constructor is package-private, so code in other packages gets an adapter only through the
  // static methods.
  WorkboxSettingsViewModel_Factory_Impl(WorkboxSettingsViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkboxSettingsViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  public static Provider<WorkboxSettingsViewModel.Factory> create(
      WorkboxSettingsViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxSettingsViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<WorkboxSettingsViewModel.Factory> createFactoryProvider(
      WorkboxSettingsViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxSettingsViewModel_Factory_Impl(delegateFactory));
  }
}
