/*
 * Dagger assisted-injection factory for WorkboxLoadingViewModel. The WorkboxRepository dependency
 * arrives through an injected Provider, while the SavedStateHandle is passed in on each call. get
 * joins the two, and newInstance runs the constructor.
 */
package com.renvevex.lime.controllers.post_call_workbox;

import androidx.lifecycle.SavedStateHandle;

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
public final class WorkboxLoadingViewModel_Factory {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  public WorkboxLoadingViewModel_Factory(Provider<WorkboxRepository> workboxRepositoryProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
  }

  public WorkboxLoadingViewModel get(SavedStateHandle savedStateHandle) {
    // The repository is fetched on each get, so whether ViewModels share it follows the binding's
    // scope.
    return newInstance(workboxRepositoryProvider.get(), savedStateHandle);
  }

  public static WorkboxLoadingViewModel_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    return new WorkboxLoadingViewModel_Factory(workboxRepositoryProvider);
  }

  // Can be called directly with ready-made arguments, bypassing the provider.
  public static WorkboxLoadingViewModel newInstance(WorkboxRepository workboxRepository,
      SavedStateHandle savedStateHandle) {
    return new WorkboxLoadingViewModel(workboxRepository, savedStateHandle);
  }
}
