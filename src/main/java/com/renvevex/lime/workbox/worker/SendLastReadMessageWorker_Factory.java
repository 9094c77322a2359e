/*
 * Builds SendLastReadMessageWorker objects from the Context and WorkerParameters given at run time
 * plus a WorkboxRepository taken from its provider. It has no Factory interface of its own;
 * SendLastReadMessageWorker_Factory_Impl wraps it and calls get() for each worker.
 */
package com.renvevex.lime.workbox.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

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
public final class SendLastReadMessageWorker_Factory {
  // Typed as a WorkboxRepository provider; the repository is looked up only when a worker is
  // created.
  private final Provider<WorkboxRepository> messagesRepositoryProvider;

  public SendLastReadMessageWorker_Factory(
      Provider<WorkboxRepository> messagesRepositoryProvider) {
    this.messagesRepositoryProvider = messagesRepositoryProvider;
  }

  public SendLastReadMessageWorker get(Context context, WorkerParameters params) {
    // The repository is pulled from the provider on every call; with the @AppScope binding each
    // worker receives the same repository instance.
    return newInstance(context, params, messagesRepositoryProvider.get());
  }

  public static SendLastReadMessageWorker_Factory create(
      Provider<WorkboxRepository> messagesRepositoryProvider) {
    return new SendLastReadMessageWorker_Factory(messagesRepositoryProvider);
  }

  // Static so a worker can be built from already resolved values without a factory object.
  public static SendLastReadMessageWorker newInstance(Context context, WorkerParameters params,
      WorkboxRepository messagesRepository) {
    return new SendLastReadMessageWorker(context, params, messagesRepository);
  }
}
