/*
 * Builds GetAllWorkboxesWorker objects by combining values known only at run time, the Context and
 * WorkerParameters, with three injected services: the repository, the HLWorkboxClient and the
 * settings holder. Because get() needs those run-time arguments, this class does not implement
 * Factory; GetAllWorkboxesWorker_Factory_Impl wraps it and forwards each create call here. The
 * providers are stored when the factory is made and are resolved only when a worker is built.
 */
package com.renvevex.lime.workbox.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;
import com.renvevex.lime.workbox.WorkboxRepository;
import com.renvevex.lime.workbox.util.WorkboxSettingsHolder;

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
public final class GetAllWorkboxesWorker_Factory {
  // Holding providers rather than instances defers resolving each service until a worker is
  // actually created.
  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  private final Provider<HLWorkboxClient> hlWorkboxClientProvider;

  private final Provider<WorkboxSettingsHolder> workboxSettingsHolderProvider;

  public GetAllWorkboxesWorker_Factory(Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<HLWorkboxClient> hlWorkboxClientProvider,
      Provider<WorkboxSettingsHolder> workboxSettingsHolderProvider) {
    this.workboxRepositoryProvider = workboxRepositoryProvider;
    this.hlWorkboxClientProvider = hlWorkboxClientProvider;
    this.workboxSettingsHolderProvider = workboxSettingsHolderProvider;
  }

  public GetAllWorkboxesWorker get(Context context, WorkerParameters params) {
    // All three services are resolved on each call, so each worker gets what the bindings yield at
    // that moment; for the repository and settings holder, bound with @AppScope in
    // InternalWorkboxModule, that is the shared instance.
    return newInstance(context, params, workboxRepositoryProvider.get(), hlWorkboxClientProvider.get(), workboxSettingsHolderProvider.get());
  }

  public static GetAllWorkboxesWorker_Factory create(
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<HLWorkboxClient> hlWorkboxClientProvider,
      Provider<WorkboxSettingsHolder> workboxSettingsHolderProvider) {
    return new GetAllWorkboxesWorker_Factory(workboxRepositoryProvider, hlWorkboxClientProvider, workboxSettingsHolderProvider);
  }

  // Argument order must follow the worker constructor: Context and WorkerParameters first, then
  // repository, client and settings holder.
  public static GetAllWorkboxesWorker newInstance(Context context, WorkerParameters params,
      WorkboxRepository workboxRepository, HLWorkboxClient hlWorkboxClient,
      WorkboxSettingsHolder workboxSettingsHolder) {
    return new GetAllWorkboxesWorker(context, params, workboxRepository, hlWorkboxClient, workboxSettingsHolder);
  }
}
