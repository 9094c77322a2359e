/*
 * Builds ChatBoxViewModel instances from four providers for any place that needs a
 * Factory<ChatBoxViewModel>. get() pulls one value from each provider and hands the four values to
 * newInstance, which calls the constructor directly. The static create method and the public
 * constructor are two equivalent ways to obtain the factory.
 */
package com.renvevex.lime.hlsdk.message.gss;

import com.renvevex.lime.hlsdk.message.LoadMessageRepository;
import com.renvevex.lime.hlsdk.message.ResourceRepository;
import com.renvevex.lime.hlsdk.message.SendMessageRepository;
import com.renvevex.lime.hlsdk.misc.PictureWorker;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("com.renvevex.lime.hlsdk.di.Gss")
@ScopeMetadata
public final class ChatBoxViewModel_Factory implements Factory<ChatBoxViewModel> {
  private final Provider<SendMessageRepository> sendMessageRepositoryProvider;

  private final Provider<ResourceRepository> resourceRepositoryProvider;

  private final Provider<LoadMessageRepository> loadMessageRepositoryProvider;

  private final Provider<PictureWorker> pictureWorkerProvider;

  public ChatBoxViewModel_Factory(Provider<SendMessageRepository> sendMessageRepositoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<LoadMessageRepository> loadMessageRepositoryProvider,
      Provider<PictureWorker> pictureWorkerProvider) {
    this.sendMessageRepositoryProvider = sendMessageRepositoryProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
    this.loadMessageRepositoryProvider = loadMessageRepositoryProvider;
    this.pictureWorkerProvider = pictureWorkerProvider;
  }

  @Override
  public ChatBoxViewModel get() {
    // Providers are read in constructor-parameter order: send, resource, load, then picture
    // worker. If one of them throws, the later ones are not called and no view model is created.
    return newInstance(sendMessageRepositoryProvider.get(), resourceRepositoryProvider.get(), loadMessageRepositoryProvider.get(), pictureWorkerProvider.get());
  }

  public static ChatBoxViewModel_Factory create(
      Provider<SendMessageRepository> sendMessageRepositoryProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<LoadMessageRepository> loadMessageRepositoryProvider,
      Provider<PictureWorker> pictureWorkerProvider) {
    return new ChatBoxViewModel_Factory(sendMessageRepositoryProvider, resourceRepositoryProvider, loadMessageRepositoryProvider, pictureWorkerProvider);
  }

  /**
   * This is static so callers that already hold resolved dependencies can build a view model
   * without wrapping them in providers.
   */
  public static ChatBoxViewModel newInstance(SendMessageRepository sendMessageRepository,
      ResourceRepository resourceRepository, LoadMessageRepository loadMessageRepository,
      PictureWorker pictureWorker) {
    return new ChatBoxViewModel(sendMessageRepository, resourceRepository, loadMessageRepository, pictureWorker);
  }
}
