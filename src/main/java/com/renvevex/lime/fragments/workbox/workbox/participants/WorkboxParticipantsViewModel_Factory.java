/*
 * Builds WorkboxParticipantsViewModel instances that need two injected services plus a
 * per-instance SavedStateHandle. The two providers are stored at construction. get(handle) pulls a
 * WorkboxRepository and a WorkManager from them and passes both, with the caller's handle, to
 * newInstance, which calls the view model's constructor.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants;

import androidx.lifecycle.SavedStateHandle;
import androidx.work.WorkManager;

import com.renvevex.lime.workbox.WorkboxRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WorkboxParticipantsViewModel_Factory {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  private final Provider<WorkManager> workManagerProvider;

  public WorkboxParticipantsViewModel_Factory(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkManager> workManagerProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
    this.workManagerProvider = workManagerProvider;
  }

  /**
   * The handle must come from the caller, so it is an argument here rather than a provider. The
   * repository and WorkManager are requested from their providers again on every call.
   */
  public WorkboxParticipantsViewModel get(SavedStateHandle handle) {
    return newInstance(workboxRepositoryProvider.get(), workManagerProvider.get(), handle);
  }

  public static WorkboxParticipantsViewModel_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkManager> workManagerProvider) {
    return new WorkboxParticipantsViewModel_Factory(workboxRepositoryProvider, workManagerProvider);
  }

  public static WorkboxParticipantsViewModel newInstance(WorkboxRepository workboxRepository,
      WorkManager workManager, SavedStateHandle handle) {
    return new WorkboxParticipantsViewModel(workboxRepository, workManager, handle);
  }
}
