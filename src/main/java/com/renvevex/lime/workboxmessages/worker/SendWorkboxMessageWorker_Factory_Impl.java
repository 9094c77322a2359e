/*
 * Implements SendWorkboxMessageWorker.Factory by passing every create call on to
 * SendWorkboxMessageWorker_Factory.get, letting callers supply the per-run Context and parameters
 * while the delegate fills in the repository.
 */
package com.renvevex.lime.workboxmessages.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@DaggerGenerated
public final class SendWorkboxMessageWorker_Factory_Impl implements SendWorkboxMessageWorker.Factory {
  private final SendWorkboxMessageWorker_Factory delegateFactory;

  public SendWorkboxMessageWorker_Factory_Impl(SendWorkboxMessageWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SendWorkboxMessageWorker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  /**
   * Each helper wraps a newly built adapter in InstanceFactory, so the provider returns that
   * single adapter every time; only the declared Provider type differs between them.
   */
  public static javax.inject.Provider<SendWorkboxMessageWorker.Factory> create(
      SendWorkboxMessageWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SendWorkboxMessageWorker_Factory_Impl(delegateFactory));
  }

  public static Provider<SendWorkboxMessageWorker.Factory> createFactoryProvider(
      SendWorkboxMessageWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SendWorkboxMessageWorker_Factory_Impl(delegateFactory));
  }
}
