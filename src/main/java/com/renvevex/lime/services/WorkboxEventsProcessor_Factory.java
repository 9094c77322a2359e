/*
 * Dagger factory that builds a WorkboxEventsProcessor from a CoroutineScope and an
 * HLWorkboxClient. Each get() pulls values from both providers and passes them to newInstance,
 * which calls the constructor directly; create wraps the providers in a new factory. The metadata
 * names an AppScope annotation, but the factory itself caches nothing between calls.
 */
package com.renvevex.lime.services;

import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.AppScope")
@QualifierMetadata
@DaggerGenerated
public final class WorkboxEventsProcessor_Factory implements Factory<WorkboxEventsProcessor> {
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<HLWorkboxClient> workboxManagerProvider;

  public WorkboxEventsProcessor_Factory(Provider<CoroutineScope> scopeProvider,
      Provider<HLWorkboxClient> workboxManagerProvider) {
    this.scopeProvider = scopeProvider;
    this.workboxManagerProvider = workboxManagerProvider;
  }

  @Override
  public WorkboxEventsProcessor get() {
    // Providers are read in constructor order: the scope first, then the workbox client.
    return newInstance(scopeProvider.get(), workboxManagerProvider.get());
  }

  public static WorkboxEventsProcessor_Factory create(Provider<CoroutineScope> scopeProvider,
      Provider<HLWorkboxClient> workboxManagerProvider) {
    return new WorkboxEventsProcessor_Factory(scopeProvider, workboxManagerProvider);
  }

  public static WorkboxEventsProcessor newInstance(CoroutineScope scope,
      HLWorkboxClient workboxManager) {
    return new WorkboxEventsProcessor(scope, workboxManager);
  }
}
