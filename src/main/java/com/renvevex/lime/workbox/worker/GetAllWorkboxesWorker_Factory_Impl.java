/*
 * Adapts GetAllWorkboxesWorker_Factory to the GetAllWorkboxesWorker.Factory interface, so code
 * holding that interface can create a worker from just a Context and WorkerParameters.
 */
package com.renvevex.lime.workbox.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GetAllWorkboxesWorker_Factory_Impl implements GetAllWorkboxesWorker.Factory {
  private final GetAllWorkboxesWorker_Factory delegateFactory;

  public GetAllWorkboxesWorker_Factory_Impl(GetAllWorkboxesWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public GetAllWorkboxesWorker create(Context context, WorkerParameters params) {
    // Only forwards; the delegate supplies the injected services.
    return delegateFactory.get(context, params);
  }

  // Wraps a single adapter in an InstanceFactory, so every get() on the returned provider yields
  // that same adapter object.
  public static javax.inject.Provider<GetAllWorkboxesWorker.Factory> create(
      GetAllWorkboxesWorker_Factory delegateFactory) {
    return InstanceFactory.create(new GetAllWorkboxesWorker_Factory_Impl(delegateFactory));
  }

  // Same as create, but typed as dagger.internal.Provider instead of javax.inject.Provider for
  // callers that expect Dagger's own provider type.
  public static Provider<GetAllWorkboxesWorker.Factory> createFactoryProvider(
      GetAllWorkboxesWorker_Factory delegateFactory) {
    return InstanceFactory.create(new GetAllWorkboxesWorker_Factory_Impl(delegateFactory));
  }
}
