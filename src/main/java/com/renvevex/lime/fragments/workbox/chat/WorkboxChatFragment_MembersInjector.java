/*
 * Injects WorkboxChatViewModel.Factory into WorkboxChatFragment. injectMembers obtains the factory
 * from the stored provider and assigns it through the static injectViewModelFactory. That factory
 * takes a SavedStateHandle at creation time rather than a fixed view model.
 */
package com.renvevex.lime.fragments.workbox.chat;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class WorkboxChatFragment_MembersInjector implements MembersInjector<WorkboxChatFragment> {
  /**
   * Yields the handle-taking factory interface, not a ViewModelProvider.Factory.
   */
  private final Provider<WorkboxChatViewModel.Factory> viewModelFactoryProvider;

  public WorkboxChatFragment_MembersInjector(
      Provider<WorkboxChatViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<WorkboxChatFragment> create(
      Provider<WorkboxChatViewModel.Factory> viewModelFactoryProvider) {
    return new WorkboxChatFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WorkboxChatFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.chat.WorkboxChatFragment.viewModelFactory")
  public static void injectViewModelFactory(WorkboxChatFragment instance,
      WorkboxChatViewModel.Factory viewModelFactory) {
    // Direct assignment, so the field cannot be private.
    instance.viewModelFactory = viewModelFactory;
  }
}
