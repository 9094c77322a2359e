/*
 * Dagger-generated factory that builds UpdateWorkspaceWorkboxesInfoWorker from a Context and
 * WorkerParameters given per call, plus a WorkboxRepository taken from the stored provider. get
 * delegates to the static newInstance, which calls the worker constructor directly; create only
 * wraps a provider in a new factory.
 */
package com.renvevex.lime.worker.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.renvevex.lime.workbox.WorkboxRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class UpdateWorkspaceWorkboxesInfoWorker_Factory {
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  public UpdateWorkspaceWorkboxesInfoWorker_Factory(
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
  }

  /**
   * The repository is fetched from the provider on every call, so each worker gets whatever
   * instance the provider's binding yields at that moment.
   */
  public UpdateWorkspaceWorkboxesInfoWorker get(Context context, WorkerParameters workerParams) {
    return newInstance(context, workerParams, workboxRepositoryProvider.get());
  }

  public static UpdateWorkspaceWorkboxesInfoWorker_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    return new UpdateWorkspaceWorkboxesInfoWorker_Factory(workboxRepositoryProvider);
  }

  public static UpdateWorkspaceWorkboxesInfoWorker newInstance(Context context,
      WorkerParameters workerParams, WorkboxRepository workboxRepository) {
    return new UpdateWorkspaceWorkboxesInfoWorker(context, workerParams, workboxRepository);
  }
}
