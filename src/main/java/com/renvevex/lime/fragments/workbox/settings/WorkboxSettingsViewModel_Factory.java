/*
 * Builds a WorkboxSettingsViewModel from a WorkboxRepository and a WorkManager, both taken from
 * Providers, plus a SavedStateHandle supplied on each call. get resolves both Providers every time
 * it is called and passes the results, in the constructor's order, through newInstance.
 */
package com.renvevex.lime.fragments.workbox.settings;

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
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkboxSettingsViewModel_Factory {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  private final Provider<WorkManager> workManagerProvider;

  public WorkboxSettingsViewModel_Factory(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkManager> workManagerProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
    this.workManagerProvider = workManagerProvider;
  }

  // Both Providers are queried again on each call. The handle is passed straight through, so a
  // null handle reaches the view-model constructor unchecked.
  public WorkboxSettingsViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(workboxRepositoryProvider.get(), workManagerProvider.get(), savedStateHandle);
  }

  public static WorkboxSettingsViewModel_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkManager> workManagerProvider) {
    return new WorkboxSettingsViewModel_Factory(workboxRepositoryProvider, workManagerProvider);
  }

  // This method is static, so a view model can be built from ready values without any Provider.
  public static WorkboxSettingsViewModel newInstance(WorkboxRepository workboxRepository,
      WorkManager workManager, SavedStateHandle savedStateHandle) {
    return new WorkboxSettingsViewModel(workboxRepository, workManager, savedStateHandle);
  }
}
