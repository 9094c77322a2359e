/*
 * Builds ActiveWorkboxListViewModel instances from two providers: a workbox repository and a
 * WorkManager. get() takes one value from each provider and forwards them to newInstance, which
 * runs the view model's constructor. create is a static alias for the constructor. newInstance
 * accepts plain values, so callers holding the dependencies already can bypass the providers
 * entirely.
 */
package com.renvevex.lime.fragments.workbox.active;

import androidx.work.WorkManager;

import com.renvevex.lime.workbox.WorkboxRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ActiveWorkboxListViewModel_Factory implements Factory<ActiveWorkboxListViewModel> {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  private final Provider<WorkManager> workManagerProvider;

  public ActiveWorkboxListViewModel_Factory(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkManager> workManagerProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public ActiveWorkboxListViewModel get() {
    // Repository first, then WorkManager, matching newInstance's parameter order.
    return newInstance(workboxRepositoryProvider.get(), workManagerProvider.get());
  }

  public static ActiveWorkboxListViewModel_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkManager> workManagerProvider) {
    return new ActiveWorkboxListViewModel_Factory(workboxRepositoryProvider, workManagerProvider);
  }

  public static ActiveWorkboxListViewModel newInstance(WorkboxRepository workboxRepository,
      WorkManager workManager) {
    // A constructor signature change must be mirrored here and in get().
    return new ActiveWorkboxListViewModel(workboxRepository, workManager);
  }
}
