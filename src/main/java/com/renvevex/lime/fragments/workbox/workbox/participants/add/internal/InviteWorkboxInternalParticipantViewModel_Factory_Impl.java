/*
 * Makes InviteWorkboxInternalParticipantViewModel_Factory usable as
 * InviteWorkboxInternalParticipantViewModel.Factory; create(SavedStateHandle) simply forwards to
 * the delegate's get. create and createFactoryProvider each build one adapter and wrap it in
 * InstanceFactory, so every get on the returned provider yields that same adapter. The two methods
 * differ only in the provider type they declare.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add.internal;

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
public final class InviteWorkboxInternalParticipantViewModel_Factory_Impl implements InviteWorkboxInternalParticipantViewModel.Factory {
  private final InviteWorkboxInternalParticipantViewModel_Factory delegateFactory;

  // Package-private, so instances come only from the two static methods, which wrap them for
  // injection.
  InviteWorkboxInternalParticipantViewModel_Factory_Impl(InviteWorkboxInternalParticipantViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public InviteWorkboxInternalParticipantViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  public static Provider<InviteWorkboxInternalParticipantViewModel.Factory> create(InviteWorkboxInternalParticipantViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new InviteWorkboxInternalParticipantViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<InviteWorkboxInternalParticipantViewModel.Factory> createFactoryProvider(
      InviteWorkboxInternalParticipantViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new InviteWorkboxInternalParticipantViewModel_Factory_Impl(delegateFactory));
  }
}
