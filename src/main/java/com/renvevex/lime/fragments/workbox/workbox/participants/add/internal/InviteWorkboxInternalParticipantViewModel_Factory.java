/*
 * Builds InviteWorkboxInternalParticipantViewModel from a WorkboxRepository provider and a
 * SavedStateHandle given on each call. create only stores the provider. get resolves the
 * repository each time and passes it, with the handle, to newInstance, which calls the
 * constructor. InviteWorkboxInternalParticipantViewModel_Factory_Impl forwards its
 * create(SavedStateHandle) here.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add.internal;

import androidx.lifecycle.SavedStateHandle;
import com.renvevex.lime.workbox.WorkboxRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Does not implement Factory because the SavedStateHandle is a per-call argument that no provider
 * supplies.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class InviteWorkboxInternalParticipantViewModel_Factory {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  public InviteWorkboxInternalParticipantViewModel_Factory(Provider<WorkboxRepository> workboxRepositoryProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
  }

  // The provider is asked again on every call, and the handle is passed through without being
  // kept.
  public InviteWorkboxInternalParticipantViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(workboxRepositoryProvider.get(), savedStateHandle);
  }

  public static InviteWorkboxInternalParticipantViewModel_Factory create(Provider<WorkboxRepository> workboxRepositoryProvider) {
    return new InviteWorkboxInternalParticipantViewModel_Factory(workboxRepositoryProvider);
  }

  public static InviteWorkboxInternalParticipantViewModel newInstance(WorkboxRepository workboxRepository, SavedStateHandle savedStateHandle) {
    return new InviteWorkboxInternalParticipantViewModel(workboxRepository, savedStateHandle);
  }
}
