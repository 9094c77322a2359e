/*
 * Presents UpdateSingleWorkboxWorker_Factory as UpdateSingleWorkboxWorker.Factory, so a worker can
 * be made from a Context and WorkerParameters without seeing the injected repository.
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
public final class UpdateSingleWorkboxWorker_Factory_Impl implements UpdateSingleWorkboxWorker.Factory {
  private final UpdateSingleWorkboxWorker_Factory delegateFactory;

  public UpdateSingleWorkboxWorker_Factory_Impl(UpdateSingleWorkboxWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UpdateSingleWorkboxWorker create(Context context, WorkerParameters params) {
    // Pure pass-through; the delegate fetches the repository and calls the constructor.
    return delegateFactory.get(context, params);
  }

  // InstanceFactory holds one adapter, so each get() on this provider returns that same object.
  public static javax.inject.Provider<UpdateSingleWorkboxWorker.Factory> create(
      UpdateSingleWorkboxWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateSingleWorkboxWorker_Factory_Impl(delegateFactory));
  }

  // Behaves like create but returns dagger.internal.Provider rather than javax.inject.Provider.
  public static Provider<UpdateSingleWorkboxWorker.Factory> createFactoryProvider(
      UpdateSingleWorkboxWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateSingleWorkboxWorker_Factory_Impl(delegateFactory));
  }
}
