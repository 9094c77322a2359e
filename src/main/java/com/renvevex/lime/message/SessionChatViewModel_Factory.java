/*
 * Builds SessionChatViewModel instances from four injected repositories plus a SavedStateHandle
 * supplied at creation time. get resolves each repository provider on every call and passes the
 * results, with the handle, to newInstance, which calls the view model constructor. The class does
 * not implement the view model's Factory interface itself; SessionChatViewModel_Factory_Impl wraps
 * it for that.
 */
package com.renvevex.lime.message;

import androidx.lifecycle.SavedStateHandle;

import com.renvevex.lime.hlsdk.message.LoadMessageRepository;
import com.renvevex.lime.hlsdk.message.ResourceRepository;
import com.renvevex.lime.hlsdk.message.SendMessageRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@QualifierMetadata({
    "com.renvevex.lime.hlsdk.di.Galdr"
})
@ScopeMetadata
@DaggerGenerated
public final class SessionChatViewModel_Factory {
  private final Provider<SendMessageRepository> sendMessageRepositoryProvider;

  private final Provider<ResourceRepository> resourceRepositoryProvider;

  private final Provider<LoadMessageRepository> loadMessageRepositoryProvider;

  private final Provider<ChatDeleteRepository> chatDeleteRepositoryProvider;

  public SessionChatViewModel_Factory(Provider<SendMessageRepository> sendMessageRepositoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<LoadMessageRepository> loadMessageRepositoryProvider,
      Provider<ChatDeleteRepository> chatDeleteRepositoryProvider) {
    this.sendMessageRepositoryProvider = sendMessageRepositoryProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
    this.loadMessageRepositoryProvider = loadMessageRepositoryProvider;
    this.chatDeleteRepositoryProvider = chatDeleteRepositoryProvider;
  }

  // Every call yields a new view model. The repositories are fetched anew from their providers
  // each time, in the order the arguments are written.
  public SessionChatViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(sendMessageRepositoryProvider.get(), resourceRepositoryProvider.get(), loadMessageRepositoryProvider.get(), chatDeleteRepositoryProvider.get(), savedStateHandle);
  }

  // Static entry point used to wire the four providers; it only stores them and fetches nothing
  // yet.
  public static SessionChatViewModel_Factory create(
      Provider<SendMessageRepository> sendMessageRepositoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<LoadMessageRepository> loadMessageRepositoryProvider,
      Provider<ChatDeleteRepository> chatDeleteRepositoryProvider) {
    return new SessionChatViewModel_Factory(sendMessageRepositoryProvider, resourceRepositoryProvider, loadMessageRepositoryProvider, chatDeleteRepositoryProvider);
  }

  // Constructs the view model directly from resolved dependencies, so callers or tests can skip
  // providers. The argument order must match the view model constructor.
  public static SessionChatViewModel newInstance(SendMessageRepository sendMessageRepository,
      ResourceRepository resourceRepository,
      LoadMessageRepository loadMessageRepository, ChatDeleteRepository chatDeleteRepository,
      SavedStateHandle savedStateHandle) {
    return new SessionChatViewModel(sendMessageRepository, resourceRepository, loadMessageRepository, chatDeleteRepository, savedStateHandle);
  }
}
