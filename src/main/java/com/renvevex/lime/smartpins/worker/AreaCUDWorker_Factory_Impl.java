/*
 * Adapts AreaCUDWorker_Factory to the AreaCUDWorker.Factory interface: create forwards the Context
 * and WorkerParameters to the delegate's get, which adds the repository. Both static methods wrap
 * one new adapter in an InstanceFactory, so the provider they return yields that same adapter on
 * every get.
 */
package com.renvevex.lime.smartpins.worker;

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
public final class AreaCUDWorker_Factory_Impl implements AreaCUDWorker.Factory {
  private final AreaCUDWorker_Factory delegateFactory;

  public AreaCUDWorker_Factory_Impl(AreaCUDWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AreaCUDWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  public static Provider<AreaCUDWorker.Factory> createFactoryProvider(
      AreaCUDWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AreaCUDWorker_Factory_Impl(delegateFactory));
  }

  // Same as createFactoryProvider, but typed as javax.inject.Provider rather than Dagger's own
  // Provider.
  public static javax.inject.Provider<AreaCUDWorker.Factory> create(
      AreaCUDWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AreaCUDWorker_Factory_Impl(delegateFactory));
  }
}
