/*
 * Dagger factory that builds WorkboxRepositoryImpl from six providers: network and local data
 * sources, WorkManager, a settings holder, an external coroutine scope and an IO dispatcher. The
 * factory holds only providers, and get resolves each of them at the moment it is called.
 * newInstance is the single place the constructor is invoked, and both get and direct callers go
 * through it. Nothing is cached here, so each get call builds a new repository.
 */
package com.renvevex.lime.workbox;

import androidx.work.WorkManager;

import com.renvevex.lime.workbox.data.WorkboxLocalDataSource;
import com.renvevex.lime.workbox.data.WorkboxNetworkDataSource;
import com.renvevex.lime.workbox.util.WorkboxSettingsHolder;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WorkboxRepositoryImpl_Factory implements Factory<WorkboxRepositoryImpl> {
  // Providers are stored rather than resolved, so a dependency is fetched only when get runs.
  private final Provider<WorkboxNetworkDataSource> networkDataSourceProvider;

  private final Provider<WorkboxLocalDataSource> localDataSourceProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<WorkboxSettingsHolder> workboxSettingsHolderProvider;

  private final Provider<CoroutineScope> externalScopeProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public WorkboxRepositoryImpl_Factory(Provider<WorkboxNetworkDataSource> networkDataSourceProvider,
      Provider<WorkboxLocalDataSource> localDataSourceProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<WorkboxSettingsHolder> workboxSettingsHolderProvider,
      Provider<CoroutineScope> externalScopeProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.networkDataSourceProvider = networkDataSourceProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.workManagerProvider = workManagerProvider;
    this.workboxSettingsHolderProvider = workboxSettingsHolderProvider;
    this.externalScopeProvider = externalScopeProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public WorkboxRepositoryImpl get() {
    // Calls each provider's get once per call, in constructor parameter order; the argument order
    // must match the WorkboxRepositoryImpl constructor exactly.
    return newInstance(networkDataSourceProvider.get(), localDataSourceProvider.get(), workManagerProvider.get(), workboxSettingsHolderProvider.get(), externalScopeProvider.get(), ioDispatcherProvider.get());
  }

  // Static entry point that only wraps the given providers; no provider is resolved until get is
  // called.
  public static WorkboxRepositoryImpl_Factory create(
      Provider<WorkboxNetworkDataSource> networkDataSourceProvider,
      Provider<WorkboxLocalDataSource> localDataSourceProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<WorkboxSettingsHolder> workboxSettingsHolderProvider,
      Provider<CoroutineScope> externalScopeProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new WorkboxRepositoryImpl_Factory(networkDataSourceProvider, localDataSourceProvider, workManagerProvider, workboxSettingsHolderProvider, externalScopeProvider, ioDispatcherProvider);
  }

  // Builds the repository from values the caller already has, with no provider lookup.
  public static WorkboxRepositoryImpl newInstance(WorkboxNetworkDataSource networkDataSource,
      WorkboxLocalDataSource localDataSource, WorkManager workManager,
      WorkboxSettingsHolder workboxSettingsHolder, CoroutineScope externalScope,
      CoroutineDispatcher ioDispatcher) {
    return new WorkboxRepositoryImpl(networkDataSource, localDataSource, workManager, workboxSettingsHolder, externalScope, ioDispatcher);
  }
}
