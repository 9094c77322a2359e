/*
 * Dagger factory for UpdateProcedureStateWorker. It stores a WorkboxRepository provider and builds
 * each worker from the Context and WorkerParameters given at creation plus a repository from that
 * provider. UpdateProcedureStateWorker_Factory_Impl exposes it through the worker's Factory
 * interface.
 */
package com.renvevex.lime.workbox.worker.procedures;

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
public final class UpdateProcedureStateWorker_Factory {
  // The provider is resolved once per get, not when the factory is built, so no repository exists
  // until the first worker is requested.
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  public UpdateProcedureStateWorker_Factory(Provider<WorkboxRepository> workboxRepositoryProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
  }

  public static UpdateProcedureStateWorker_Factory create(Provider<WorkboxRepository> workboxRepositoryProvider) {
    return new UpdateProcedureStateWorker_Factory(workboxRepositoryProvider);
  }

  public static UpdateProcedureStateWorker newInstance(Context appContext, WorkerParameters workerParams,
      WorkboxRepository workboxRepository) {
    return new UpdateProcedureStateWorker(appContext, workerParams, workboxRepository);
  }

  // The run-time context and parameters come from the caller, and the repository comes from the
  // provider.
  public UpdateProcedureStateWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, workboxRepositoryProvider.get());
  }
}
