/*
 * Adapts WorkboxDetailsViewModel_Factory to the WorkboxDetailsViewModel.Factory interface, whose
 * create(SavedStateHandle) simply forwards to the delegate's get. Both static methods wrap one new
 * adapter in InstanceFactory, so every get on the returned provider yields that same adapter. The
 * two methods differ only in the provider type they declare.
 */
package com.renvevex.lime.fragments.workbox.details;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WorkboxDetailsViewModel_Factory_Impl implements WorkboxDetailsViewModel.Factory {
  private final WorkboxDetailsViewModel_Factory delegateFactory;

  WorkboxDetailsViewModel_Factory_Impl(WorkboxDetailsViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkboxDetailsViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  public static Provider<WorkboxDetailsViewModel.Factory> create(WorkboxDetailsViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxDetailsViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<WorkboxDetailsViewModel.Factory> createFactoryProvider(
      WorkboxDetailsViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxDetailsViewModel_Factory_Impl(delegateFactory));
  }
}
