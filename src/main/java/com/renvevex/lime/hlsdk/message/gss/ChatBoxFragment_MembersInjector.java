/*
 * Sets the two injectable fields of a ChatBoxFragment that already exists, using a
 * ViewModelProvider.Factory and a ResourceRepository drawn from the providers passed in at
 * construction. Dagger calls injectMembers on a fragment it did not construct itself. The static
 * inject methods let other code assign one field at a time with a value it already holds.
 */
package com.renvevex.lime.hlsdk.message.gss;

import androidx.lifecycle.ViewModelProvider;

import com.renvevex.lime.hlsdk.di.Gss;
import com.renvevex.lime.hlsdk.message.ResourceRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("com.renvevex.lime.hlsdk.di.Gss")
public final class ChatBoxFragment_MembersInjector implements MembersInjector<ChatBoxFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<ResourceRepository> resourceRepositoryProvider;

  public ChatBoxFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
  }

  public static MembersInjector<ChatBoxFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider) {
    return new ChatBoxFragment_MembersInjector(viewModelFactoryProvider, resourceRepositoryProvider);
  }

  @Override
  public void injectMembers(ChatBoxFragment instance) {
    // Each provider's get() runs once per injection, view-model factory first. If that first get()
    // throws, neither field is assigned.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectResourceRepository(instance, resourceRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.hlsdk.message.gss.ChatBoxFragment.viewModelFactory")
  public static void injectViewModelFactory(ChatBoxFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * The Gss qualifier here matches the one recorded on the class, so this field takes the
   * Gss-qualified ResourceRepository binding rather than an unqualified one.
   */
  @Gss
  @InjectedFieldSignature("com.renvevex.lime.hlsdk.message.gss.ChatBoxFragment.resourceRepository")
  public static void injectResourceRepository(ChatBoxFragment instance,
      ResourceRepository resourceRepository) {
    instance.resourceRepository = resourceRepository;
  }
}
