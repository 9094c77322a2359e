/*
 * Adapts DeleteWorkboxMessageWorker_Factory to the worker's own Factory interface by forwarding
 * each create call to the delegate's get, and offers static helpers that wrap a new adapter in a
 * provider.
 */
package com.renvevex.lime.workboxmessages.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@DaggerGenerated
public final class DeleteWorkboxMessageWorker_Factory_Impl implements DeleteWorkboxMessageWorker.Factory {
  private final DeleteWorkboxMessageWorker_Factory delegateFactory;

  public DeleteWorkboxMessageWorker_Factory_Impl(DeleteWorkboxMessageWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public DeleteWorkboxMessageWorker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  /**
   * Both helpers build a fresh adapter around the delegate and wrap it with InstanceFactory, so
   * the returned provider always hands back that one adapter; they differ only in the Provider
   * type they return.
   */
  public static javax.inject.Provider<DeleteWorkboxMessageWorker.Factory> create(
      DeleteWorkboxMessageWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DeleteWorkboxMessageWorker_Factory_Impl(delegateFactory));
  }

  public static Provider<DeleteWorkboxMessageWorker.Factory> createFactoryProvider(
      DeleteWorkboxMessageWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DeleteWorkboxMessageWorker_Factory_Impl(delegateFactory));
  }
}
