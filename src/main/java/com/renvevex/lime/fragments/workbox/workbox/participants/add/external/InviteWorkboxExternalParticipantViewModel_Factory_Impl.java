/*
 * Lets callers that know only the InviteWorkboxExternalParticipantViewModel.Factory interface
 * create view models. create(handle) forwards to the wrapped
 * InviteWorkboxExternalParticipantViewModel_Factory, which supplies the repository.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add.external;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class InviteWorkboxExternalParticipantViewModel_Factory_Impl implements InviteWorkboxExternalParticipantViewModel.Factory {
  private final InviteWorkboxExternalParticipantViewModel_Factory delegateFactory;

  InviteWorkboxExternalParticipantViewModel_Factory_Impl(
      InviteWorkboxExternalParticipantViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public InviteWorkboxExternalParticipantViewModel create(SavedStateHandle handle) {
    // The handle is not inspected here; however the delegate treats null or any given handle
    // applies unchanged.
    return delegateFactory.get(handle);
  }

  public static Provider<InviteWorkboxExternalParticipantViewModel.Factory> create(
      InviteWorkboxExternalParticipantViewModel_Factory delegateFactory) {
    // Each call of this method builds one adapter and wraps it in InstanceFactory, so every get on
    // the result returns that adapter. createFactoryProvider does the same but returns Dagger's
    // own Provider type.
    return InstanceFactory.create(new InviteWorkboxExternalParticipantViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<InviteWorkboxExternalParticipantViewModel.Factory> createFactoryProvider(
      InviteWorkboxExternalParticipantViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new InviteWorkboxExternalParticipantViewModel_Factory_Impl(delegateFactory));
  }
}
