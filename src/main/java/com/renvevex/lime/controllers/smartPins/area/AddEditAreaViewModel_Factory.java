/*
 * Creates AddEditAreaViewModel objects from a SavedStateHandle given per call plus a
 * SmartPinsRepository drawn from an injected Provider. The static create builds the factory around
 * that provider, newInstance bypasses providers and takes both values directly, and get fetches
 * the repository and then delegates to newInstance.
 */
package com.renvevex.lime.controllers.smartPins.area;

import androidx.lifecycle.SavedStateHandle;

import com.renvevex.lime.smartpins.SmartPinsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AddEditAreaViewModel_Factory {
  private final Provider<SmartPinsRepository> repositoryProvider;

  public AddEditAreaViewModel_Factory(Provider<SmartPinsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * The repository is requested from the provider at each call, so a factory created early still
   * uses the provider's current result when a view model is made.
   */
  public AddEditAreaViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(savedStateHandle, repositoryProvider.get());
  }

  public static AddEditAreaViewModel_Factory create(
      Provider<SmartPinsRepository> repositoryProvider) {
    return new AddEditAreaViewModel_Factory(repositoryProvider);
  }

  public static AddEditAreaViewModel newInstance(SavedStateHandle savedStateHandle,
      SmartPinsRepository repository) {
    return new AddEditAreaViewModel(savedStateHandle, repository);
  }
}
