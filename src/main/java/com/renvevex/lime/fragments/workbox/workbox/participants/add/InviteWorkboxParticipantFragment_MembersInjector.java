/*
 * Fills the viewModelFactory field of an InviteWorkboxParticipantFragment from a stored Provider
 * of InviteWorkboxParticipantViewModel.Factory. create wraps the provider in an injector.
 * injectMembers then reads the provider and hands the value to the static injectViewModelFactory.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class InviteWorkboxParticipantFragment_MembersInjector implements MembersInjector<InviteWorkboxParticipantFragment> {
  private final Provider<InviteWorkboxParticipantViewModel.Factory> viewModelFactoryProvider;

  public InviteWorkboxParticipantFragment_MembersInjector(
      Provider<InviteWorkboxParticipantViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<InviteWorkboxParticipantFragment> create(
      Provider<InviteWorkboxParticipantViewModel.Factory> viewModelFactoryProvider) {
    return new InviteWorkboxParticipantFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(InviteWorkboxParticipantFragment instance) {
    // The provider is read here rather than in the constructor, so the factory is not fetched
    // until a fragment instance is actually injected.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.workbox.participants.add.InviteWorkboxParticipantFragment.viewModelFactory")
  public static void injectViewModelFactory(InviteWorkboxParticipantFragment instance,
      InviteWorkboxParticipantViewModel.Factory viewModelFactory) {
    // Plain field assignment, so the field must stay visible to this package; whatever value is
    // passed, null included, is stored as given.
    instance.viewModelFactory = viewModelFactory;
  }
}
