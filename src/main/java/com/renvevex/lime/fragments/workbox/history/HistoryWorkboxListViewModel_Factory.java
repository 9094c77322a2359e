/*
 * Dagger-generated factory for the history list view model. It holds providers for the workbox
 * repository and for WorkManager. get() pulls one value from each provider and hands them to
 * newInstance, which calls the constructor with the repository first and the work manager second.
 * Code can build the factory through create or through the public constructor, and both take the
 * same two providers.
 */
package com.renvevex.lime.fragments.workbox.history;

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
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HistoryWorkboxListViewModel_Factory implements Factory<HistoryWorkboxListViewModel> {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  private final Provider<WorkManager> workManagerProvider;

  public HistoryWorkboxListViewModel_Factory(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkManager> workManagerProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public HistoryWorkboxListViewModel get() {
    // The providers are read on every get(), so each call builds a new view model from whatever
    // the providers return at that moment.
    return newInstance(workboxRepositoryProvider.get(), workManagerProvider.get());
  }

  public static HistoryWorkboxListViewModel_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkManager> workManagerProvider) {
    return new HistoryWorkboxListViewModel_Factory(workboxRepositoryProvider, workManagerProvider);
  }

  public static HistoryWorkboxListViewModel newInstance(WorkboxRepository workboxRepository,
      WorkManager workManager) {
    // The argument order here must match the view model constructor's parameter order.
    return new HistoryWorkboxListViewModel(workboxRepository, workManager);
  }
}
