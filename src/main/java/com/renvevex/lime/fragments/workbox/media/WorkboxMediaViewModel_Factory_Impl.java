/*
 * Adapts the generated delegate to the WorkboxMediaViewModel.Factory interface that the fragment
 * receives. create(SavedStateHandle) simply forwards to the delegate's get.
 */
package com.renvevex.lime.fragments.workbox.media;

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
public final class WorkboxMediaViewModel_Factory_Impl implements WorkboxMediaViewModel.Factory {
  private final WorkboxMediaViewModel_Factory delegateFactory;

  WorkboxMediaViewModel_Factory_Impl(WorkboxMediaViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkboxMediaViewModel create(SavedStateHandle savedStateHandle) {
    // The handle passes through unchanged, and the delegate adds the provided dependencies.
    return delegateFactory.get(savedStateHandle);
  }

  // Both static methods wrap a single adapter in an InstanceFactory, so the returned provider
  // hands back that same adapter every time. They differ only in the declared Provider type.
  public static Provider<WorkboxMediaViewModel.Factory> create(WorkboxMediaViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxMediaViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<WorkboxMediaViewModel.Factory> createFactoryProvider(
      WorkboxMediaViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxMediaViewModel_Factory_Impl(delegateFactory));
  }
}
