/*
 * Builds HLWorkboxManager instances for Dagger from four providers: a workbox client, a coroutine
 * scope, a Context and a PictureWorker. create wraps the providers in a factory, get pulls one
 * value from each provider, and newInstance passes those values to the manager's constructor in
 * the same order. The scope metadata names AppScope, which Dagger uses when it wires this factory
 * into a component.
 */
package com.renvevex.lime.misc.field_bit;

import android.content.Context;

import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;
import com.renvevex.lime.hlsdk.misc.PictureWorker;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.AppScope")
@QualifierMetadata
@DaggerGenerated
public final class HLWorkboxManager_Factory implements Factory<HLWorkboxManager> {
  private final Provider<HLWorkboxClient> workboxClientProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PictureWorker> pictureWorkerProvider;

  public HLWorkboxManager_Factory(Provider<HLWorkboxClient> workboxClientProvider,
      Provider<CoroutineScope> scopeProvider, Provider<Context> contextProvider,
      Provider<PictureWorker> pictureWorkerProvider) {
    this.workboxClientProvider = workboxClientProvider;
    this.scopeProvider = scopeProvider;
    this.contextProvider = contextProvider;
    this.pictureWorkerProvider = pictureWorkerProvider;
  }

  @Override
  public HLWorkboxManager get() {
    // Each call asks every provider again, so whether callers share one manager depends on how
    // Dagger scopes this binding, not on this factory.
    return newInstance(workboxClientProvider.get(), scopeProvider.get(), contextProvider.get(), pictureWorkerProvider.get());
  }

  public static HLWorkboxManager_Factory create(
      Provider<HLWorkboxClient> workboxClientProvider, Provider<CoroutineScope> scopeProvider,
      Provider<Context> contextProvider, Provider<PictureWorker> pictureWorkerProvider) {
    return new HLWorkboxManager_Factory(workboxClientProvider, scopeProvider, contextProvider, pictureWorkerProvider);
  }

  /**
   * Lets other generated code build the manager from dependencies it has already resolved, without
   * going through providers.
   */
  public static HLWorkboxManager newInstance(HLWorkboxClient workboxClient, CoroutineScope scope,
      Context context, PictureWorker pictureWorker) {
    return new HLWorkboxManager(workboxClient, scope, context, pictureWorker);
  }
}
