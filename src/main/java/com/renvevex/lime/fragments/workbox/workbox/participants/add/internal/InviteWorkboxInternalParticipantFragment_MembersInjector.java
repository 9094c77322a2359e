/*
 * Sets the viewModelFactory field of an InviteWorkboxInternalParticipantFragment. The injector
 * holds a provider of InviteWorkboxInternalParticipantViewModel.Factory, and injectMembers asks it
 * for a factory on each call. It passes that factory to the static injectViewModelFactory, which
 * assigns the field directly, so the field cannot be private. The static form also lets a caller
 * set the field with a factory it already holds.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add.internal;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class InviteWorkboxInternalParticipantFragment_MembersInjector implements MembersInjector<InviteWorkboxInternalParticipantFragment> {
  private final Provider<InviteWorkboxInternalParticipantViewModel.Factory> viewModelFactoryProvider;

  public InviteWorkboxInternalParticipantFragment_MembersInjector(Provider<InviteWorkboxInternalParticipantViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<InviteWorkboxInternalParticipantFragment> create(Provider<InviteWorkboxInternalParticipantViewModel.Factory> viewModelFactoryProvider) {
    return new InviteWorkboxInternalParticipantFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(InviteWorkboxInternalParticipantFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  // The annotation records the fully qualified name of the field this method writes.
  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.workbox.participants.add.internal.InviteWorkboxInternalParticipantFragment.viewModelFactory")
  public static void injectViewModelFactory(InviteWorkboxInternalParticipantFragment instance, InviteWorkboxInternalParticipantViewModel.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
