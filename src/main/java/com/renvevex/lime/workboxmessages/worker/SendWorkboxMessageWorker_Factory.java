/*
 * Builds SendWorkboxMessageWorker instances by joining the Context and WorkerParameters passed in
 * at run time with a repository drawn from an injected provider;
 * SendWorkboxMessageWorker_Factory_Impl exposes this through the worker's Factory interface.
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
public final class SendWorkboxMessageWorker_Factory {
  // Holding the provider means the repository is requested during every get call, not once when
  // the factory is built.
  private final Provider<WorkboxMessagesRepository> messagesRepositoryProvider;

  public SendWorkboxMessageWorker_Factory(
      Provider<WorkboxMessagesRepository> messagesRepositoryProvider) {
    this.messagesRepositoryProvider = messagesRepositoryProvider;
  }

  public SendWorkboxMessageWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, messagesRepositoryProvider.get());
  }

  public static SendWorkboxMessageWorker_Factory create(
      Provider<WorkboxMessagesRepository> messagesRepositoryProvider) {
    return new SendWorkboxMessageWorker_Factory(messagesRepositoryProvider);
  }

  // get funnels through this method, so a change to the worker's constructor only has to be
  // mirrored here.
  public static SendWorkboxMessageWorker newInstance(Context appContext,
      WorkerParameters workerParams, WorkboxMessagesRepository messagesRepository) {
    return new SendWorkboxMessageWorker(appContext, workerParams, messagesRepository);
  }
}
