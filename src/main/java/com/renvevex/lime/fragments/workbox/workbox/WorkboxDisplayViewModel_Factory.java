/*
 * Builds WorkboxDisplayViewModel instances from seven dependencies supplied by the container plus
 * a SavedStateHandle given on each call. The Providers are stored when the factory is built. get
 * takes one value from each Provider and passes them, with the handle, to newInstance, which runs
 * the view-model constructor. SelectWorkboxViewModel_Factory has a CoroutineScope Provider; this
 * factory has none and takes an AppNameRepository Provider in its place.
 * WorkboxDisplayViewModel_Factory_Impl wraps this factory as WorkboxDisplayViewModel.Factory.
 */
package com.renvevex.lime.fragments.workbox.workbox;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;
import androidx.work.WorkManager;

import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;
import com.renvevex.lime.hlsdk.misc.PictureWorker;
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;
import com.renvevex.lime.workbox.WorkboxRepository;
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkboxDisplayViewModel_Factory {
  // Every Provider field is read only inside get, so no dependency is resolved until a view model
  // is requested.
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  private final Provider<WorkboxMessagesRepository> chatRepositoryProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<PictureWorker> pictureWorkerProvider;

  private final Provider<AppNameRepository> appNameRepositoryProvider;

  private final Provider<HLWorkboxClient> workboxManagerProvider;

  private final Provider<Context> contextProvider;

  // The Providers are stored without being called. A null Provider only surfaces as a
  // NullPointerException when get runs.
  public WorkboxDisplayViewModel_Factory(Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkboxMessagesRepository> chatRepositoryProvider,
      Provider<WorkManager> workManagerProvider, Provider<PictureWorker> pictureWorkerProvider,
      Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<HLWorkboxClient> workboxManagerProvider, Provider<Context> contextProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.workManagerProvider = workManagerProvider;
    this.pictureWorkerProvider = pictureWorkerProvider;
    this.appNameRepositoryProvider = appNameRepositoryProvider;
    this.workboxManagerProvider = workboxManagerProvider;
    this.contextProvider = contextProvider;
  }

  // Callers must pass the handle because no Provider supplies it. Each call queries all seven
  // Providers afresh, so those Providers alone decide which objects are shared between view
  // models.
  public WorkboxDisplayViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(workboxRepositoryProvider.get(), chatRepositoryProvider.get(), workManagerProvider.get(), pictureWorkerProvider.get(), appNameRepositoryProvider.get(), workboxManagerProvider.get(), contextProvider.get(), savedStateHandle);
  }

  public static WorkboxDisplayViewModel_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkboxMessagesRepository> chatRepositoryProvider,
      Provider<WorkManager> workManagerProvider, Provider<PictureWorker> pictureWorkerProvider,
      Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<HLWorkboxClient> workboxManagerProvider, Provider<Context> contextProvider) {
    return new WorkboxDisplayViewModel_Factory(workboxRepositoryProvider, chatRepositoryProvider, workManagerProvider, pictureWorkerProvider, appNameRepositoryProvider, workboxManagerProvider, contextProvider);
  }

  // The parameter order differs from SelectWorkboxViewModel_Factory.newInstance. Here
  // PictureWorker and AppNameRepository come before HLWorkboxClient, matching the order in which
  // this view model's constructor is called.
  public static WorkboxDisplayViewModel newInstance(WorkboxRepository workboxRepository,
      WorkboxMessagesRepository chatRepository, WorkManager workManager,
      PictureWorker pictureWorker, AppNameRepository appNameRepository,
      HLWorkboxClient workboxManager, Context context, SavedStateHandle savedStateHandle) {
    return new WorkboxDisplayViewModel(workboxRepository, chatRepository, workManager, pictureWorker, appNameRepository, workboxManager, context, savedStateHandle);
  }
}
