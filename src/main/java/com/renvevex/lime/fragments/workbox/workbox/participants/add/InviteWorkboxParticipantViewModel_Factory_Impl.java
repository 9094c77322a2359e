/*
 * Implements InviteWorkboxParticipantViewModel.Factory by forwarding to
 * InviteWorkboxParticipantViewModel_Factory. A fragment that holds only the interface can thus
 * build a view model from a SavedStateHandle without knowing about the repository provider.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class InviteWorkboxParticipantViewModel_Factory_Impl implements InviteWorkboxParticipantViewModel.Factory {
  private final InviteWorkboxParticipantViewModel_Factory delegateFactory;

  InviteWorkboxParticipantViewModel_Factory_Impl(
      InviteWorkboxParticipantViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public InviteWorkboxParticipantViewModel create(SavedStateHandle handle) {
    // Only the handle crosses this boundary; the delegate adds the repository it gets from its own
    // provider.
    return delegateFactory.get(handle);
  }

  public static Provider<InviteWorkboxParticipantViewModel.Factory> create(
      InviteWorkboxParticipantViewModel_Factory delegateFactory) {
    // Both static methods build one adapter and wrap it in InstanceFactory, whose get returns that
    // same adapter each time. They differ only in the declared Provider type, and the constructor
    // is package-private, so code outside this package obtains adapters only through them.
    return InstanceFactory.create(new InviteWorkboxParticipantViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<InviteWorkboxParticipantViewModel.Factory> createFactoryProvider(
      InviteWorkboxParticipantViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new InviteWorkboxParticipantViewModel_Factory_Impl(delegateFactory));
  }
}
