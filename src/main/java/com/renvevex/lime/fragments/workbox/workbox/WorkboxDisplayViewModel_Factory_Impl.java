/*
 * Adapts WorkboxDisplayViewModel_Factory to the WorkboxDisplayViewModel.Factory interface by
 * sending create(handle) to the delegate's get(handle). Both static methods put one new adapter in
 * InstanceFactory, so the Provider they return hands back that same adapter each time. The two
 * methods differ only in the declared Provider type.
 */
package com.renvevex.lime.fragments.workbox.workbox;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkboxDisplayViewModel_Factory_Impl implements WorkboxDisplayViewModel.Factory {
  private final WorkboxDisplayViewModel_Factory delegateFactory;

  // The constructor is package-private, so code in other packages builds an adapter only through
  // the static methods.
  WorkboxDisplayViewModel_Factory_Impl(WorkboxDisplayViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkboxDisplayViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  public static Provider<WorkboxDisplayViewModel.Factory> create(
      WorkboxDisplayViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxDisplayViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<WorkboxDisplayViewModel.Factory> createFactoryProvider(
      WorkboxDisplayViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxDisplayViewModel_Factory_Impl(delegateFactory));
  }
}
