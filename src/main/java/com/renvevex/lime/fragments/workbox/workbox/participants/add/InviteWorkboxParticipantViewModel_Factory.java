/*
 * Creates InviteWorkboxParticipantViewModel objects from a provided WorkboxRepository and a
 * SavedStateHandle that the caller supplies. get(handle) fetches the repository from the stored
 * provider and passes both to newInstance, which invokes the constructor directly.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add;

import androidx.lifecycle.SavedStateHandle;

import com.renvevex.lime.workbox.WorkboxRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InviteWorkboxParticipantViewModel_Factory {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  public InviteWorkboxParticipantViewModel_Factory(
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
  }

  /**
   * Each call asks the provider again, so whether two view models from this factory share a
   * repository depends on how the provider is bound.
   */
  public InviteWorkboxParticipantViewModel get(SavedStateHandle handle) {
    return newInstance(workboxRepositoryProvider.get(), handle);
  }

  public static InviteWorkboxParticipantViewModel_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    return new InviteWorkboxParticipantViewModel_Factory(workboxRepositoryProvider);
  }

  public static InviteWorkboxParticipantViewModel newInstance(WorkboxRepository workboxRepository,
      SavedStateHandle handle) {
    return new InviteWorkboxParticipantViewModel(workboxRepository, handle);
  }
}
