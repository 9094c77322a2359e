/*
 * Dagger factory for PictureWorker: each get() call resolves a Context and a CoroutineDispatcher
 * from its providers and constructs a new worker through newInstance, holding no instance of its
 * own.
 */
package com.renvevex.lime.hlsdk.misc;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata
@DaggerGenerated
public final class PictureWorkerImpl implements Factory<PictureWorker> {
  public final Provider<Context> contextProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public PictureWorkerImpl(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public PictureWorker get() {
    return newInstance(contextProvider.get(), dispatcherProvider.get());
  }

  /**
   * create only wraps the constructor; the providers are not read until get() runs, so creating
   * the factory resolves nothing.
   */
  public static PictureWorkerImpl create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new PictureWorkerImpl(contextProvider, dispatcherProvider);
  }

  public static PictureWorker newInstance(Context context, CoroutineDispatcher dispatcher) {
    return new PictureWorker(context, dispatcher);
  }
}
