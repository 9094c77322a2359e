/*
 * Builds DeleteWorkboxMessageWorker instances by joining the Context and WorkerParameters supplied
 * at run time with a repository taken from an injected provider.
 * DeleteWorkboxMessageWorker_Factory_Impl wraps this class to fulfil the worker's Factory
 * interface.
 */
package com.renvevex.lime.workboxmessages.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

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
    "rawtypes"
})
public final class DeleteWorkboxMessageWorker_Factory {
  // Kept as a provider rather than an instance, so get asks for the repository each time a worker
  // is built, not when the factory is constructed.
  private final Provider<WorkboxMessagesRepository> messagesRepositoryProvider;

  public DeleteWorkboxMessageWorker_Factory(
      Provider<WorkboxMessagesRepository> messagesRepositoryProvider) {
    this.messagesRepositoryProvider = messagesRepositoryProvider;
  }

  public DeleteWorkboxMessageWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, messagesRepositoryProvider.get());
  }

  public static DeleteWorkboxMessageWorker_Factory create(
      Provider<WorkboxMessagesRepository> messagesRepositoryProvider) {
    return new DeleteWorkboxMessageWorker_Factory(messagesRepositoryProvider);
  }

  // Static path that needs no provider; get delegates here, so both paths construct the worker the
  // same way.
  public static DeleteWorkboxMessageWorker newInstance(Context appContext,
      WorkerParameters workerParams, WorkboxMessagesRepository messagesRepository) {
    return new DeleteWorkboxMessageWorker(appContext, workerParams, messagesRepository);
  }
}
