/*
 * Exposes SendLastReadMessageWorker_Factory through the SendLastReadMessageWorker.Factory
 * interface, letting callers create a worker from run-time Context and WorkerParameters alone.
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
public final class SendLastReadMessageWorker_Factory_Impl implements SendLastReadMessageWorker.Factory {
  private final SendLastReadMessageWorker_Factory delegateFactory;

  public SendLastReadMessageWorker_Factory_Impl(SendLastReadMessageWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SendLastReadMessageWorker create(Context context, WorkerParameters params) {
    // All construction work, including fetching the repository, happens in the delegate.
    return delegateFactory.get(context, params);
  }

  // Returns a provider that always yields this one adapter, since InstanceFactory holds a fixed
  // object.
  public static javax.inject.Provider<SendLastReadMessageWorker.Factory> create(
      SendLastReadMessageWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SendLastReadMessageWorker_Factory_Impl(delegateFactory));
  }

  // Identical result to create, typed as dagger.internal.Provider for code that uses Dagger's own
  // provider interface.
  public static Provider<SendLastReadMessageWorker.Factory> createFactoryProvider(
      SendLastReadMessageWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SendLastReadMessageWorker_Factory_Impl(delegateFactory));
  }
}
