/*
 * Dagger injector that fills a SessionChatFragment's view model factory and resource repository
 * fields from providers. injectMembers pulls one value from each provider and writes it through
 * the static inject methods. Those methods assign the fields directly, so the fields must be
 * visible within the package.
 */
package com.renvevex.lime.message;

import com.renvevex.lime.hlsdk.di.Galdr;
import com.renvevex.lime.hlsdk.message.ResourceRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata({
    "com.renvevex.lime.hlsdk.di.Galdr"
})
@DaggerGenerated
public final class SessionChatFragment_MembersInjector implements MembersInjector<SessionChatFragment> {
  private final Provider<SessionChatViewModel.Factory> viewModelFactoryProvider;

  private final Provider<ResourceRepository> resourceRepositoryProvider;

  public SessionChatFragment_MembersInjector(
      Provider<SessionChatViewModel.Factory> viewModelFactoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
  }

  public static MembersInjector<SessionChatFragment> create(
      Provider<SessionChatViewModel.Factory> viewModelFactoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider) {
    return new SessionChatFragment_MembersInjector(viewModelFactoryProvider, resourceRepositoryProvider);
  }

  // Sets the factory before the repository. Each call asks both providers again, so whether
  // instances repeat depends on how they are bound.
  @Override
  public void injectMembers(SessionChatFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectResourceRepository(instance, resourceRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.message.SessionChatFragment.viewModelFactory")
  public static void injectViewModelFactory(SessionChatFragment instance,
      SessionChatViewModel.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  // The Galdr qualifier means the repository injected here is the one bound under that qualifier,
  // not an unqualified ResourceRepository.
  @Galdr
  @InjectedFieldSignature("com.renvevex.lime.message.SessionChatFragment.resourceRepository")
  public static void injectResourceRepository(SessionChatFragment instance,
      ResourceRepository resourceRepository) {
    instance.resourceRepository = resourceRepository;
  }
}
