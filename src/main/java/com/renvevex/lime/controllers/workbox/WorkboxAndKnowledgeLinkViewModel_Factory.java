/*
 * Builds WorkboxAndKnowledgeLinkViewModel instances from one injected dependency, the
 * WorkboxRepository, and a SavedStateHandle the caller supplies. get reads a repository from the
 * provider on each call and passes both to newInstance, which is where the constructor is called.
 */
package com.renvevex.lime.controllers.workbox;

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
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WorkboxAndKnowledgeLinkViewModel_Factory {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  public WorkboxAndKnowledgeLinkViewModel_Factory(
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
  }

  // The handle is not injected; each call can pass a different one, while the repository comes
  // from the provider.
  public WorkboxAndKnowledgeLinkViewModel get(SavedStateHandle parameter) {
    return newInstance(workboxRepositoryProvider.get(), parameter);
  }

  public static WorkboxAndKnowledgeLinkViewModel_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    return new WorkboxAndKnowledgeLinkViewModel_Factory(workboxRepositoryProvider);
  }

  public static WorkboxAndKnowledgeLinkViewModel newInstance(WorkboxRepository workboxRepository,
      SavedStateHandle handle) {
    return new WorkboxAndKnowledgeLinkViewModel(workboxRepository, handle);
  }
}
