/*
 * Produces InviteWorkboxExternalParticipantViewModel objects. The constructor stores a
 * WorkboxRepository provider, and get(handle) combines a repository from that provider with the
 * caller's SavedStateHandle through newInstance.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add.external;

import androidx.lifecycle.SavedStateHandle;

import com.renvevex.lime.workbox.WorkboxRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InviteWorkboxExternalParticipantViewModel_Factory {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  public InviteWorkboxExternalParticipantViewModel_Factory(
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
  }

  /**
   * The SavedStateHandle differs per view model, so it is passed in rather than provided. The
   * repository is requested from the provider on every call.
   */
  public InviteWorkboxExternalParticipantViewModel get(SavedStateHandle handle) {
    return newInstance(workboxRepositoryProvider.get(), handle);
  }

  public static InviteWorkboxExternalParticipantViewModel_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    return new InviteWorkboxExternalParticipantViewModel_Factory(workboxRepositoryProvider);
  }

  /**
   * Static, so code that already holds a repository can build the view model without going through
   * a provider.
   */
  public static InviteWorkboxExternalParticipantViewModel newInstance(
      WorkboxRepository workboxRepository, SavedStateHandle handle) {
    return new InviteWorkboxExternalParticipantViewModel(workboxRepository, handle);
  }
}
