/*
 * Builds WorkboxChatViewModel instances from seven provided dependencies plus a SavedStateHandle
 * supplied by the caller. Because get needs that runtime argument, this class does not implement
 * Factory. Instead WorkboxChatViewModel_Factory_Impl wraps it and exposes it as
 * WorkboxChatViewModel.Factory. The providers are fixed when this object is built. Only the handle
 * changes between calls.
 */
package com.renvevex.lime.fragments.workbox.chat;

import androidx.lifecycle.SavedStateHandle;
import androidx.work.WorkManager;

import com.renvevex.lime.fragments.workbox.chat.model.WorkboxMessageMapper;
import com.renvevex.lime.fragments.workbox.media.MediaCache;
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;
import com.renvevex.lime.hlsdk.misc.PictureWorker;
import com.renvevex.lime.workbox.WorkboxRepository;
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WorkboxChatViewModel_Factory {
  /**
   * Each provider here is resolved on every get call, so per-call instance sharing depends on the
   * bindings' scopes.
   */
  private final Provider<WorkboxMessagesRepository> workboxMessagesRepositoryProvider;

  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  private final Provider<WorkboxMessageMapper> workboxMessageMapperProvider;

  private final Provider<HLWorkboxClient> hlWorkboxClientProvider;

  private final Provider<PictureWorker> pictureWorkerProvider;

  private final Provider<MediaCache> mediaCacheProvider;

  private final Provider<WorkManager> workManagerProvider;

  public WorkboxChatViewModel_Factory(
      Provider<WorkboxMessagesRepository> workboxMessagesRepositoryProvider,
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkboxMessageMapper> workboxMessageMapperProvider,
      Provider<HLWorkboxClient> hlWorkboxClientProvider, Provider<PictureWorker> pictureWorkerProvider,
      Provider<MediaCache> mediaCacheProvider, Provider<WorkManager> workManagerProvider) {
    this.workboxMessagesRepositoryProvider = workboxMessagesRepositoryProvider;
    this.workboxRepositoryProvider = workboxRepositoryProvider;
    this.workboxMessageMapperProvider = workboxMessageMapperProvider;
    this.hlWorkboxClientProvider = hlWorkboxClientProvider;
    this.pictureWorkerProvider = pictureWorkerProvider;
    this.mediaCacheProvider = mediaCacheProvider;
    this.workManagerProvider = workManagerProvider;
  }

  /**
   * Takes the handle from the caller, fetches one value from each of the seven providers, and
   * appends the handle last. For example, two calls with different handles produce two view models
   * that differ in handle but draw dependencies from the same providers.
   */
  public WorkboxChatViewModel get(SavedStateHandle handle) {
    // Provider order must match newInstance's parameter order exactly; the handle is always the
    // final argument.
    return newInstance(workboxMessagesRepositoryProvider.get(), workboxRepositoryProvider.get(), workboxMessageMapperProvider.get(), hlWorkboxClientProvider.get(), pictureWorkerProvider.get(), mediaCacheProvider.get(), workManagerProvider.get(), handle);
  }

  public static WorkboxChatViewModel_Factory create(
      Provider<WorkboxMessagesRepository> workboxMessagesRepositoryProvider,
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkboxMessageMapper> workboxMessageMapperProvider,
      Provider<HLWorkboxClient> hlWorkboxClientProvider, Provider<PictureWorker> pictureWorkerProvider,
      Provider<MediaCache> mediaCacheProvider, Provider<WorkManager> workManagerProvider) {
    // Equivalent to the constructor; Factory_Impl receives an instance built here.
    return new WorkboxChatViewModel_Factory(workboxMessagesRepositoryProvider, workboxRepositoryProvider, workboxMessageMapperProvider, hlWorkboxClientProvider, pictureWorkerProvider, mediaCacheProvider, workManagerProvider);
  }

  public static WorkboxChatViewModel newInstance(
      WorkboxMessagesRepository workboxMessagesRepository, WorkboxRepository workboxRepository,
      WorkboxMessageMapper workboxMessageMapper, HLWorkboxClient hlWorkboxClient,
      PictureWorker pictureWorker, MediaCache mediaCache, WorkManager workManager,
      SavedStateHandle handle) {
    // Sole construction point; a new constructor parameter must be added here, in get, and in the
    // field list.
    return new WorkboxChatViewModel(workboxMessagesRepository, workboxRepository, workboxMessageMapper, hlWorkboxClient, pictureWorker, mediaCache, workManager, handle);
  }
}
