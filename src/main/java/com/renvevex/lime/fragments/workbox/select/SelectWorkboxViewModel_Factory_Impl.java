/*
 * Adapts SelectWorkboxViewModel_Factory to the SelectWorkboxViewModel.Factory interface by passing
 * create(handle) on to the delegate's get(handle). Both static methods wrap one new adapter in
 * InstanceFactory, so the returned Provider gives back that same adapter on every get. The two
 * methods differ only in the declared Provider type.
 */
package com.renvevex.lime.fragments.workbox.select;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SelectWorkboxViewModel_Factory_Impl implements SelectWorkboxViewModel.Factory {
  private final SelectWorkboxViewModel_Factory delegateFactory;

  // The constructor is package-private, so code in other packages gets an adapter only through the
  // static methods.
  SelectWorkboxViewModel_Factory_Impl(SelectWorkboxViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SelectWorkboxViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  public static Provider<SelectWorkboxViewModel.Factory> create(
      SelectWorkboxViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new SelectWorkboxViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<SelectWorkboxViewModel.Factory> createFactoryProvider(
      SelectWorkboxViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new SelectWorkboxViewModel_Factory_Impl(delegateFactory));
  }
}
