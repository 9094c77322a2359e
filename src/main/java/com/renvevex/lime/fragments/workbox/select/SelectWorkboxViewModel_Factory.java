/*
 * Builds SelectWorkboxViewModel instances from two kinds of input: dependencies from the container
 * and a SavedStateHandle given on each call. The seven Providers are stored when the factory is
 * built. get takes one value from each Provider in a fixed order and hands them, with the handle,
 * to newInstance, which calls the view-model constructor. The static create and the public
 * constructor build this factory in the same way. SelectWorkboxViewModel_Factory_Impl wraps the
 * factory so that it fits the SelectWorkboxViewModel.Factory interface.
 */
package com.renvevex.lime.fragments.workbox.select;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;
import androidx.work.WorkManager;

import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;
import com.renvevex.lime.hlsdk.misc.PictureWorker;
import com.renvevex.lime.workbox.WorkboxRepository;
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SelectWorkboxViewModel_Factory {
  // Each Provider field is read only inside get, so no dependency is resolved until a view model
  // is asked for.
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  private final Provider<WorkboxMessagesRepository> chatRepositoryProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<HLWorkboxClient> workboxManagerProvider;

  private final Provider<PictureWorker> pictureWorkerProvider;

  private final Provider<CoroutineScope> externalScopeProvider;

  private final Provider<Context> contextProvider;

  // The Providers are stored without being called. A null Provider only shows up later, as a
  // NullPointerException inside get.
  public SelectWorkboxViewModel_Factory(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkboxMessagesRepository> chatRepositoryProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<HLWorkboxClient> workboxManagerProvider,
      Provider<PictureWorker> pictureWorkerProvider,
      Provider<CoroutineScope> externalScopeProvider, Provider<Context> contextProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.workManagerProvider = workManagerProvider;
    this.workboxManagerProvider = workboxManagerProvider;
    this.pictureWorkerProvider = pictureWorkerProvider;
    this.externalScopeProvider = externalScopeProvider;
    this.contextProvider = contextProvider;
  }

  // No Provider can supply the handle, so the caller passes it in. Every call asks all seven
  // Providers again, so those Providers decide whether the objects are shared between view models.
  public SelectWorkboxViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(workboxRepositoryProvider.get(), chatRepositoryProvider.get(), workManagerProvider.get(), workboxManagerProvider.get(), pictureWorkerProvider.get(), externalScopeProvider.get(), contextProvider.get(), savedStateHandle);
  }

  public static SelectWorkboxViewModel_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkboxMessagesRepository> chatRepositoryProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<HLWorkboxClient> workboxManagerProvider,
      Provider<PictureWorker> pictureWorkerProvider,
      Provider<CoroutineScope> externalScopeProvider, Provider<Context> contextProvider) {
    return new SelectWorkboxViewModel_Factory(workboxRepositoryProvider, chatRepositoryProvider, workManagerProvider, workboxManagerProvider, pictureWorkerProvider, externalScopeProvider, contextProvider);
  }

  // This method is static so that a view model can be built from values already at hand, without
  // any Provider. The eight parameter types are all different, so an argument in the wrong
  // position would fail to compile.
  public static SelectWorkboxViewModel newInstance(WorkboxRepository workboxRepository,
      WorkboxMessagesRepository chatRepository, WorkManager workManager,
      HLWorkboxClient workboxManager, PictureWorker pictureWorker, CoroutineScope externalScope,
      Context context, SavedStateHandle savedStateHandle) {
    return new SelectWorkboxViewModel(workboxRepository, chatRepository, workManager, workboxManager, pictureWorker, externalScope, context, savedStateHandle);
  }
}
