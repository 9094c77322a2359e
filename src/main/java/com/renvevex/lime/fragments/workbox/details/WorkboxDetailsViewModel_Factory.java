/*
 * Builds WorkboxDetailsViewModel from three injected providers plus a SavedStateHandle that the
 * caller passes in. create only stores the repository, Context and WorkManager providers. get
 * resolves each provider at call time and passes the results, with the handle, to newInstance,
 * which calls the constructor in that argument order. WorkboxDetailsViewModel_Factory_Impl wraps
 * an instance of this class to serve WorkboxDetailsViewModel.Factory.
 */
package com.renvevex.lime.fragments.workbox.details;

import android.content.Context;
import androidx.lifecycle.SavedStateHandle;
import androidx.work.WorkManager;
import com.renvevex.lime.workbox.WorkboxRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Does not implement Factory because the SavedStateHandle is a per-call argument that no provider
 * supplies.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WorkboxDetailsViewModel_Factory {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<WorkManager> workManagerProvider;

  public WorkboxDetailsViewModel_Factory(Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<Context> contextProvider,
      Provider<WorkManager> workManagerProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
    this.contextProvider = contextProvider;
    this.workManagerProvider = workManagerProvider;
  }

  // All three providers are asked afresh on every call, so each view model gets whatever those
  // providers return at that moment. The handle is passed through and never kept.
  public WorkboxDetailsViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(workboxRepositoryProvider.get(), contextProvider.get(), workManagerProvider.get(), savedStateHandle);
  }

  public static WorkboxDetailsViewModel_Factory create(Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<Context> contextProvider,
      Provider<WorkManager> workManagerProvider) {
    return new WorkboxDetailsViewModel_Factory(workboxRepositoryProvider, contextProvider, workManagerProvider);
  }

  // Static, so the constructor can be reached with ready instances and no providers at all.
  public static WorkboxDetailsViewModel newInstance(WorkboxRepository workboxRepository, Context context, WorkManager workManager, SavedStateHandle savedStateHandle) {
    return new WorkboxDetailsViewModel(workboxRepository, context, workManager, savedStateHandle);
  }
}
