/*
 * Dagger factory producing LocalFileCache objects: get() reads a Context and a CoroutineDispatcher
 * from the two providers and hands them to newInstance, which calls the constructor directly. No
 * instance is kept here, so each get() yields a fresh cache.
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
public final class LocalFileCacheImpl implements Factory<LocalFileCache> {
  public final Provider<Context> contextProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public LocalFileCacheImpl(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public LocalFileCache get() {
    return newInstance(contextProvider.get(), dispatcherProvider.get());
  }

  public static LocalFileCacheImpl create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new LocalFileCacheImpl(contextProvider, dispatcherProvider);
  }

  /**
   * This method is static and takes no providers, so a cache can be built from already-resolved
   * values without creating a factory.
   */
  public static LocalFileCache newInstance(Context context, CoroutineDispatcher dispatcher) {
    return new LocalFileCache(context, dispatcher);
  }
}
