/*
 * Adapts WorkboxParticipantsViewModel_Factory to the WorkboxParticipantsViewModel.Factory
 * interface. Callers that hold only the interface can then create view models by passing a
 * SavedStateHandle, and every create call is forwarded to the delegate's get.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class WorkboxParticipantsViewModel_Factory_Impl implements WorkboxParticipantsViewModel.Factory {
  private final WorkboxParticipantsViewModel_Factory delegateFactory;

  WorkboxParticipantsViewModel_Factory_Impl(WorkboxParticipantsViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkboxParticipantsViewModel create(SavedStateHandle handle) {
    return delegateFactory.get(handle);
  }

  public static Provider<WorkboxParticipantsViewModel.Factory> create(
      WorkboxParticipantsViewModel_Factory delegateFactory) {
    // InstanceFactory wraps the single adapter, so every get on the returned provider hands back
    // that same adapter. The two static methods differ only in the Provider type they return.
    return InstanceFactory.create(new WorkboxParticipantsViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<WorkboxParticipantsViewModel.Factory> createFactoryProvider(
      WorkboxParticipantsViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxParticipantsViewModel_Factory_Impl(delegateFactory));
  }
}
