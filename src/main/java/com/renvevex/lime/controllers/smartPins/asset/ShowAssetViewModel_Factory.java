/*
 * Constructs ShowAssetViewModel objects from a per-call SavedStateHandle and two injected
 * dependencies, a WorkManager and a SmartPinsRepository, each behind its own Provider. create
 * stores both providers in a new factory, newInstance passes ready values straight to the
 * constructor, and get resolves the providers and then calls newInstance.
 */
package com.renvevex.lime.controllers.smartPins.asset;

import androidx.lifecycle.SavedStateHandle;
import androidx.work.WorkManager;

import com.renvevex.lime.smartpins.SmartPinsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ShowAssetViewModel_Factory {
  private final Provider<WorkManager> workManagerProvider;

  private final Provider<SmartPinsRepository> repositoryProvider;

  public ShowAssetViewModel_Factory(Provider<WorkManager> workManagerProvider,
      Provider<SmartPinsRepository> repositoryProvider) {
    this.workManagerProvider = workManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Resolves the WorkManager provider first and the repository provider second, on every call,
   * then passes them in constructor order after the SavedStateHandle.
   */
  public ShowAssetViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(savedStateHandle, workManagerProvider.get(), repositoryProvider.get());
  }

  public static ShowAssetViewModel_Factory create(Provider<WorkManager> workManagerProvider,
      Provider<SmartPinsRepository> repositoryProvider) {
    return new ShowAssetViewModel_Factory(workManagerProvider, repositoryProvider);
  }

  /**
   * Takes already resolved objects, so it can build a view model without any providers; the
   * argument order must match the ShowAssetViewModel constructor.
   */
  public static ShowAssetViewModel newInstance(SavedStateHandle savedStateHandle,
      WorkManager workManager, SmartPinsRepository repository) {
    return new ShowAssetViewModel(savedStateHandle, workManager, repository);
  }
}
