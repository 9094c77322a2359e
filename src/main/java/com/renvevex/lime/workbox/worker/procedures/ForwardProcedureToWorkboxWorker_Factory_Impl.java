/*
 * Adapts ForwardProcedureToWorkboxWorker_Factory to the worker's Factory interface, so a worker
 * can be requested with just a context and parameters. The static methods wrap one new adapter in
 * an InstanceFactory, which returns that same object on every get.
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
public final class ForwardProcedureToWorkboxWorker_Factory_Impl implements ForwardProcedureToWorkboxWorker.Factory {
  private final ForwardProcedureToWorkboxWorker_Factory delegateFactory;

  public ForwardProcedureToWorkboxWorker_Factory_Impl(ForwardProcedureToWorkboxWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ForwardProcedureToWorkboxWorker create(Context appContext, WorkerParameters workerParams) {
    // The delegate fills in the WorkboxRepository, so callers never supply it.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<ForwardProcedureToWorkboxWorker.Factory> createFactoryProvider(ForwardProcedureToWorkboxWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ForwardProcedureToWorkboxWorker_Factory_Impl(delegateFactory));
  }

  // This does the same as createFactoryProvider but is typed as javax.inject.Provider instead of
  // Dagger's own Provider type.
  public static javax.inject.Provider<ForwardProcedureToWorkboxWorker.Factory> create(ForwardProcedureToWorkboxWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ForwardProcedureToWorkboxWorker_Factory_Impl(delegateFactory));
  }
}
