/*
 * Dagger members injector that fills two fields of an AiChatBoxFragment: a view model factory and
 * a Gss-qualified resource repository. It is built with one provider for each field, and it does
 * not resolve them until injectMembers runs.
 */
package com.renvevex.lime.hlsdk.message.ai;

import androidx.lifecycle.ViewModelProvider;

import com.renvevex.lime.hlsdk.di.Gss;
import com.renvevex.lime.hlsdk.message.ResourceRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata({
    "com.renvevex.lime.hlsdk.di.Gss"
})
@DaggerGenerated
public final class AiChatBoxFragment_MembersInjector implements MembersInjector<AiChatBoxFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<ResourceRepository> resourceRepositoryProvider;

  public AiChatBoxFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
  }

  public static MembersInjector<AiChatBoxFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider) {
    return new AiChatBoxFragment_MembersInjector(viewModelFactoryProvider, resourceRepositoryProvider);
  }

  @Override
  public void injectMembers(AiChatBoxFragment instance) {
    // Each provider's get is called here at injection time, not at construction, so the fragment
    // receives whatever instance the binding yields at that moment. The factory is set before the
    // repository.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectResourceRepository(instance, resourceRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.hlsdk.message.ai.AiChatBoxFragment.viewModelFactory")
  public static void injectViewModelFactory(AiChatBoxFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // The field is written directly from another class, so it must not be private.
    instance.viewModelFactory = viewModelFactory;
  }

  // The Gss qualifier selects which ResourceRepository binding feeds this field, as listed in the
  // class's qualifier metadata.
  @Gss
  @InjectedFieldSignature("com.renvevex.lime.hlsdk.message.ai.AiChatBoxFragment.resourceRepository")
  public static void injectResourceRepository(AiChatBoxFragment instance,
      ResourceRepository resourceRepository) {
    instance.resourceRepository = resourceRepository;
  }
}
