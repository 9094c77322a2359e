/*
 * Exposes WorkboxLoadingViewModel_Factory through the WorkboxLoadingViewModel.Factory interface
 * that the activity injector receives. create forwards the SavedStateHandle to the delegate, which
 * adds the repository.
 */
package com.renvevex.lime.controllers.post_call_workbox;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkboxLoadingViewModel_Factory_Impl implements WorkboxLoadingViewModel.Factory {
  private final WorkboxLoadingViewModel_Factory delegateFactory;

  WorkboxLoadingViewModel_Factory_Impl(WorkboxLoadingViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkboxLoadingViewModel create(SavedStateHandle state) {
    return delegateFactory.get(state);
  }

  public static Provider<WorkboxLoadingViewModel.Factory> create(
      WorkboxLoadingViewModel_Factory delegateFactory) {
    // Wrapped in InstanceFactory, so each get on the returned Provider yields this same adapter
    // object.
    return InstanceFactory.create(new WorkboxLoadingViewModel_Factory_Impl(delegateFactory));
  }

  // Returns the same kind of adapter, typed as dagger.internal.Provider for Dagger's own graph
  // code.
  public static dagger.internal.Provider<WorkboxLoadingViewModel.Factory> createFactoryProvider(
      WorkboxLoadingViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxLoadingViewModel_Factory_Impl(delegateFactory));
  }
}
