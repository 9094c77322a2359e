/*
 * Supplies WorkboxMessageMapper for Dagger. get caches nothing: each call asks the repository
 * provider for a WorkboxRepository and constructs a new mapper with it. Two calls therefore give
 * two mappers, each with its own workboxId. create wires in a provider, and newInstance builds a
 * mapper from a given repository.
 */
package com.renvevex.lime.fragments.workbox.chat.model;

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
public final class WorkboxMessageMapper_Factory implements Factory<WorkboxMessageMapper> {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  public WorkboxMessageMapper_Factory(Provider<WorkboxRepository> workboxRepositoryProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
  }

  @Override
  public WorkboxMessageMapper get() {
    return newInstance(workboxRepositoryProvider.get());
  }

  public static WorkboxMessageMapper_Factory create(Provider<WorkboxRepository> workboxRepositoryProvider) {
    return new WorkboxMessageMapper_Factory(workboxRepositoryProvider);
  }

  public static WorkboxMessageMapper newInstance(WorkboxRepository workboxRepository) {
    return new WorkboxMessageMapper(workboxRepository);
  }
}
