/*
 * Dagger factory that builds AiChatBoxViewModel from five dependencies: the send, resource and
 * load message repositories, the internal AI chat send repository and a picture worker. Each get
 * call takes one value from every provider and passes them in constructor order to newInstance, so
 * every call creates a new view model. The qualifier metadata lists AiChat and Gss, the qualifiers
 * carried by some of these bindings. The scope metadata is empty, so this binding is unscoped.
 */
package com.renvevex.lime.hlsdk.message.ai;

import com.renvevex.lime.hlsdk.message.LoadMessageRepository;
import com.renvevex.lime.hlsdk.message.ResourceRepository;
import com.renvevex.lime.hlsdk.message.SendMessageRepository;
import com.renvevex.lime.hlsdk.message.ai.data.internal.AiInternalChatSendRepository;
import com.renvevex.lime.hlsdk.misc.PictureWorker;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata({
    "com.renvevex.lime.hlsdk.di.AiChat",
    "com.renvevex.lime.hlsdk.di.Gss"
})
@DaggerGenerated
public final class AiChatBoxViewModel_Factory implements Factory<AiChatBoxViewModel> {
  // Providers are kept rather than instances, so each dependency is resolved only when get runs.
  private final Provider<SendMessageRepository> sendMessageRepositoryProvider;

  private final Provider<ResourceRepository> resourceRepositoryProvider;

  private final Provider<LoadMessageRepository> loadMessageRepositoryProvider;

  private final Provider<AiInternalChatSendRepository> aiInternalChatSendRepositoryProvider;

  private final Provider<PictureWorker> pictureWorkerProvider;

  // The constructor only stores the providers and resolves nothing.
  public AiChatBoxViewModel_Factory(Provider<SendMessageRepository> sendMessageRepositoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<LoadMessageRepository> loadMessageRepositoryProvider,
      Provider<AiInternalChatSendRepository> aiInternalChatSendRepositoryProvider,
      Provider<PictureWorker> pictureWorkerProvider) {
    this.sendMessageRepositoryProvider = sendMessageRepositoryProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
    this.loadMessageRepositoryProvider = loadMessageRepositoryProvider;
    this.aiInternalChatSendRepositoryProvider = aiInternalChatSendRepositoryProvider;
    this.pictureWorkerProvider = pictureWorkerProvider;
  }

  @Override
  public AiChatBoxViewModel get() {
    // The argument order must match the AiChatBoxViewModel constructor, because every parameter
    // has a distinct type only through its provider field.
    return newInstance(sendMessageRepositoryProvider.get(), resourceRepositoryProvider.get(), loadMessageRepositoryProvider.get(), aiInternalChatSendRepositoryProvider.get(), pictureWorkerProvider.get());
  }

  // This static entry point returns the same factory that the constructor would build.
  public static AiChatBoxViewModel_Factory create(
      Provider<SendMessageRepository> sendMessageRepositoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<LoadMessageRepository> loadMessageRepositoryProvider,
      Provider<AiInternalChatSendRepository> aiInternalChatSendRepositoryProvider,
      Provider<PictureWorker> pictureWorkerProvider) {
    return new AiChatBoxViewModel_Factory(sendMessageRepositoryProvider, resourceRepositoryProvider, loadMessageRepositoryProvider, aiInternalChatSendRepositoryProvider, pictureWorkerProvider);
  }

  // This method takes ready instances instead of providers, so a caller can build the view model
  // without going through Dagger.
  public static AiChatBoxViewModel newInstance(SendMessageRepository sendMessageRepository,
      ResourceRepository resourceRepository, LoadMessageRepository loadMessageRepository,
      AiInternalChatSendRepository aiInternalChatSendRepository, PictureWorker pictureWorker) {
    return new AiChatBoxViewModel(sendMessageRepository, resourceRepository, loadMessageRepository, aiInternalChatSendRepository, pictureWorker);
  }
}
