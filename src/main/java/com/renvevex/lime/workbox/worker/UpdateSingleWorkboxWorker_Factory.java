/*
 * Creates UpdateSingleWorkboxWorker objects from a run-time Context and WorkerParameters together
 * with an injected WorkboxRepository. This class lacks a Factory interface because get() takes
 * run-time arguments; UpdateSingleWorkboxWorker_Factory_Impl sits in front of it and forwards
 * create calls here.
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
public final class UpdateSingleWorkboxWorker_Factory {
  // Keeping a provider means the repository is not resolved when the factory is built, only when a
  // worker is.
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  public UpdateSingleWorkboxWorker_Factory(Provider<WorkboxRepository> workboxRepositoryProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
  }

  public UpdateSingleWorkboxWorker get(Context context, WorkerParameters params) {
    // Looks up the repository on each call; under the @AppScope binding every worker shares the
    // same instance.
    return newInstance(context, params, workboxRepositoryProvider.get());
  }

  public static UpdateSingleWorkboxWorker_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    return new UpdateSingleWorkboxWorker_Factory(workboxRepositoryProvider);
  }

  // Argument order follows the worker constructor: Context, WorkerParameters, then the repository.
  public static UpdateSingleWorkboxWorker newInstance(Context context, WorkerParameters params,
      WorkboxRepository workboxRepository) {
    return new UpdateSingleWorkboxWorker(context, params, workboxRepository);
  }
}
