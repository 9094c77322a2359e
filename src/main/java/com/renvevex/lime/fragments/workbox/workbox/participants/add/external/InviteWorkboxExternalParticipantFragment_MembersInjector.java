/*
 * Supplies an InviteWorkboxExternalParticipantFragment with an AppNameRepository and an
 * InviteWorkboxExternalParticipantViewModel.Factory. The constructor stores one provider for each.
 * Each injectMembers call reads both providers once: the repository is passed to
 * SendIndirectInviteFragment_MembersInjector, and the factory is passed to this class's own
 * injectViewModelFactory.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add.external;

import com.renvevex.lime.fragments.SendIndirectInviteFragment_MembersInjector;
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class InviteWorkboxExternalParticipantFragment_MembersInjector implements MembersInjector<InviteWorkboxExternalParticipantFragment> {
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  private final Provider<InviteWorkboxExternalParticipantViewModel.Factory> viewModelFactoryProvider;

  public InviteWorkboxExternalParticipantFragment_MembersInjector(
      Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<InviteWorkboxExternalParticipantViewModel.Factory> viewModelFactoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<InviteWorkboxExternalParticipantFragment> create(
      Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<InviteWorkboxExternalParticipantViewModel.Factory> viewModelFactoryProvider) {
    return new InviteWorkboxExternalParticipantFragment_MembersInjector(appNameRepositoryProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(InviteWorkboxExternalParticipantFragment instance) {
    // The repository step is delegated to SendIndirectInviteFragment_MembersInjector, so that
    // injector, not this class, decides how the repository is stored on the fragment.
    SendIndirectInviteFragment_MembersInjector.injectAppNameRepository(instance, appNameRepositoryProvider.get());
    // Runs after the repository step, so the repository is already in place by the time the
    // view-model factory is assigned.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.workbox.participants.add.external.InviteWorkboxExternalParticipantFragment.viewModelFactory")
  public static void injectViewModelFactory(InviteWorkboxExternalParticipantFragment instance,
      InviteWorkboxExternalParticipantViewModel.Factory viewModelFactory) {
    // Direct field write; the field must be reachable from this package.
    instance.viewModelFactory = viewModelFactory;
  }
}
