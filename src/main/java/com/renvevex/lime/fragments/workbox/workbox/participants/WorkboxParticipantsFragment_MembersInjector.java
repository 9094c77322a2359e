/*
 * Supplies a WorkboxParticipantsFragment with its view-model factory. The injector keeps a
 * Provider of WorkboxParticipantsViewModel.Factory, and on each injectMembers call it takes one
 * factory from that provider and writes it into the fragment's viewModelFactory field.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class WorkboxParticipantsFragment_MembersInjector implements MembersInjector<WorkboxParticipantsFragment> {
  private final Provider<WorkboxParticipantsViewModel.Factory> viewModelFactoryProvider;

  public WorkboxParticipantsFragment_MembersInjector(
      Provider<WorkboxParticipantsViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<WorkboxParticipantsFragment> create(
      Provider<WorkboxParticipantsViewModel.Factory> viewModelFactoryProvider) {
    return new WorkboxParticipantsFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WorkboxParticipantsFragment instance) {
    // The provider is asked once per injectMembers call, so the fragment keeps whatever factory
    // the provider returned at that moment.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.workbox.participants.WorkboxParticipantsFragment.viewModelFactory")
  public static void injectViewModelFactory(WorkboxParticipantsFragment instance,
      WorkboxParticipantsViewModel.Factory viewModelFactory) {
    // Plain field assignment, so viewModelFactory must stay visible from this package; the static
    // method also lets a caller set the field without a provider.
    instance.viewModelFactory = viewModelFactory;
  }
}
