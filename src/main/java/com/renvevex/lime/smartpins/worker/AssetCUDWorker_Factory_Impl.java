/*
 * Adapts AssetCUDWorker_Factory to the AssetCUDWorker.Factory interface: create forwards the
 * Context and WorkerParameters to the delegate's get, which adds the repository. Both static
 * methods wrap one new adapter in an InstanceFactory, so the provider they return yields that same
 * adapter on every get.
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
public final class AssetCUDWorker_Factory_Impl implements AssetCUDWorker.Factory {
  private final AssetCUDWorker_Factory delegateFactory;

  public AssetCUDWorker_Factory_Impl(AssetCUDWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AssetCUDWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  public static Provider<AssetCUDWorker.Factory> createFactoryProvider(
      AssetCUDWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AssetCUDWorker_Factory_Impl(delegateFactory));
  }

  // Same as createFactoryProvider, but typed as javax.inject.Provider rather than Dagger's own
  // Provider.
  public static javax.inject.Provider<AssetCUDWorker.Factory> create(
      AssetCUDWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AssetCUDWorker_Factory_Impl(delegateFactory));
  }
}
