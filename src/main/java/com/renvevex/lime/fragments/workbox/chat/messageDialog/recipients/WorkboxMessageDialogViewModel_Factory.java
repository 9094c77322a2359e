/*
 * Builds WorkboxMessageDialogViewModel for Dagger. Providers for the two repositories and the
 * workbox client are fixed when the factory is built. get pairs the values they supply with the
 * SavedStateHandle that each caller passes in. create is the static way to wire providers in, and
 * newInstance is the plain constructor call that get uses; newInstance can also be called directly
 * with ready values.
 */
package com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients;

import androidx.lifecycle.SavedStateHandle;
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;
import com.renvevex.lime.workbox.WorkboxRepository;
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository;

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
public final class WorkboxMessageDialogViewModel_Factory {
  // Providers are held, not values, so each get call asks them again. Whether instances are shared
  // depends on how their bindings are scoped.
  private final Provider<WorkboxMessagesRepository> workboxMessagesRepositoryProvider;

  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  private final Provider<HLWorkboxClient> hlWorkboxClientProvider;

  public WorkboxMessageDialogViewModel_Factory(Provider<WorkboxMessagesRepository> workboxMessagesRepositoryProvider,
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<HLWorkboxClient> hlWorkboxClientProvider) {
    this.workboxMessagesRepositoryProvider = workboxMessagesRepositoryProvider;
    this.workboxRepositoryProvider = workboxRepositoryProvider;
    this.hlWorkboxClientProvider = hlWorkboxClientProvider;
  }

  public WorkboxMessageDialogViewModel get(SavedStateHandle savedStateHandle) {
    // The argument order must match the view model constructor: messages repository, workbox
    // repository, client, then the handle.
    return newInstance(workboxMessagesRepositoryProvider.get(), workboxRepositoryProvider.get(), hlWorkboxClientProvider.get(), savedStateHandle);
  }

  public static WorkboxMessageDialogViewModel_Factory create(Provider<WorkboxMessagesRepository> workboxMessagesRepositoryProvider,
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<HLWorkboxClient> hlWorkboxClientProvider) {
    return new WorkboxMessageDialogViewModel_Factory(workboxMessagesRepositoryProvider, workboxRepositoryProvider, hlWorkboxClientProvider);
  }

  public static WorkboxMessageDialogViewModel newInstance(WorkboxMessagesRepository workboxMessagesRepository, WorkboxRepository workboxRepository, HLWorkboxClient hlWorkboxClient, SavedStateHandle savedStateHandle) {
    return new WorkboxMessageDialogViewModel(workboxMessagesRepository, workboxRepository, hlWorkboxClient, savedStateHandle);
  }
}
