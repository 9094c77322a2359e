/*
 * Adapts SyncSmartPinsWorker_Factory to the SyncSmartPinsWorker.Factory interface: create forwards
 * the Context and WorkerParameters to the delegate's get, which fills in the four injected
 * dependencies. Both static methods wrap one new adapter in an InstanceFactory, so the provider
 * they return yields that same adapter on every get.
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
public final class SyncSmartPinsWorker_Factory_Impl implements SyncSmartPinsWorker.Factory {
  private final SyncSmartPinsWorker_Factory delegateFactory;

  public SyncSmartPinsWorker_Factory_Impl(SyncSmartPinsWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SyncSmartPinsWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  public static Provider<SyncSmartPinsWorker.Factory> createFactoryProvider(
      SyncSmartPinsWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SyncSmartPinsWorker_Factory_Impl(delegateFactory));
  }

  // Same as createFactoryProvider, but typed as javax.inject.Provider rather than Dagger's own
  // Provider.
  public static javax.inject.Provider<SyncSmartPinsWorker.Factory> create(
      SyncSmartPinsWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SyncSmartPinsWorker_Factory_Impl(delegateFactory));
  }
}
