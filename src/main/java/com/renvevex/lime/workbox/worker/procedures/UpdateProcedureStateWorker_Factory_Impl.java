/*
 * Puts UpdateProcedureStateWorker_Factory behind the worker's Factory interface, so workers are
 * built from a context and parameters alone. The static methods wrap a single new adapter in an
 * InstanceFactory that returns that same adapter every time.
 */
package com.renvevex.lime.workbox.worker.procedures;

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
public final class UpdateProcedureStateWorker_Factory_Impl implements UpdateProcedureStateWorker.Factory {
  private final UpdateProcedureStateWorker_Factory delegateFactory;

  public UpdateProcedureStateWorker_Factory_Impl(UpdateProcedureStateWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UpdateProcedureStateWorker create(Context appContext, WorkerParameters workerParams) {
    // Delegates to the factory's get, which adds the injected WorkboxRepository.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<UpdateProcedureStateWorker.Factory> createFactoryProvider(UpdateProcedureStateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateProcedureStateWorker_Factory_Impl(delegateFactory));
  }

  // This is the javax.inject.Provider form of createFactoryProvider and holds the same kind of
  // single wrapped adapter.
  public static javax.inject.Provider<UpdateProcedureStateWorker.Factory> create(UpdateProcedureStateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateProcedureStateWorker_Factory_Impl(delegateFactory));
  }
}
