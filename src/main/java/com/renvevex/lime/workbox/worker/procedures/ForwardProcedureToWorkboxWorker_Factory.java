/*
 * Dagger factory for ForwardProcedureToWorkboxWorker. It keeps a provider for the
 * WorkboxRepository and, on each request, combines a repository from that provider with the
 * Context and WorkerParameters supplied when the worker is built.
 * ForwardProcedureToWorkboxWorker_Factory_Impl wraps it to fit the worker's Factory interface.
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
public final class ForwardProcedureToWorkboxWorker_Factory {
  // The provider is asked once per get call, so each worker receives whatever instance the
  // provider's scope returns.
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  public ForwardProcedureToWorkboxWorker_Factory(Provider<WorkboxRepository> workboxRepositoryProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
  }

  public static ForwardProcedureToWorkboxWorker_Factory create(Provider<WorkboxRepository> workboxRepositoryProvider) {
    return new ForwardProcedureToWorkboxWorker_Factory(workboxRepositoryProvider);
  }

  public static ForwardProcedureToWorkboxWorker newInstance(Context appContext, WorkerParameters workerParams,
      WorkboxRepository workboxRepository) {
    return new ForwardProcedureToWorkboxWorker(appContext, workerParams, workboxRepository);
  }

  // The two run-time arguments pass straight through, and only the repository comes from the
  // injected provider.
  public ForwardProcedureToWorkboxWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, workboxRepositoryProvider.get());
  }
}
