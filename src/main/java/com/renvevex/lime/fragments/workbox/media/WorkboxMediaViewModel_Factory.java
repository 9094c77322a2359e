/*
 * Dagger-generated backing for assisted creation of the media view model. It does not implement
 * Factory because building a view model needs a SavedStateHandle from the caller. The messages
 * repository and the media cache come from providers held here. WorkboxMediaViewModel_Factory_Impl
 * wraps an instance of this class to expose it as WorkboxMediaViewModel.Factory.
 */
package com.renvevex.lime.fragments.workbox.media;

import androidx.lifecycle.SavedStateHandle;

import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository;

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
public final class WorkboxMediaViewModel_Factory {
  private final Provider<WorkboxMessagesRepository> workboxMessagesRepositoryProvider;

  private final Provider<MediaCache> mediaCacheProvider;

  public WorkboxMediaViewModel_Factory(
      Provider<WorkboxMessagesRepository> workboxMessagesRepositoryProvider,
      Provider<MediaCache> mediaCacheProvider) {
    this.workboxMessagesRepositoryProvider = workboxMessagesRepositoryProvider;
    this.mediaCacheProvider = mediaCacheProvider;
  }

  // The caller supplies the handle, while the repository and cache are read fresh from their
  // providers on each call.
  public WorkboxMediaViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(savedStateHandle, workboxMessagesRepositoryProvider.get(), mediaCacheProvider.get());
  }

  public static WorkboxMediaViewModel_Factory create(
      Provider<WorkboxMessagesRepository> workboxMessagesRepositoryProvider,
      Provider<MediaCache> mediaCacheProvider) {
    return new WorkboxMediaViewModel_Factory(workboxMessagesRepositoryProvider, mediaCacheProvider);
  }

  public static WorkboxMediaViewModel newInstance(SavedStateHandle savedStateHandle,
      WorkboxMessagesRepository workboxMessagesRepository, MediaCache mediaCache) {
    // The handle goes first, followed by the repository and the cache, matching the constructor's
    // parameter order.
    return new WorkboxMediaViewModel(savedStateHandle, workboxMessagesRepository, mediaCache);
  }
}
