/*
 * Builds the Galdr-qualified ResourceRepository in GaldrChatScope by passing a session, a network
 * data source, a local file cache and a coroutine dispatcher to
 * GaldrMessageModule.getGaldrResourceRepository. Dagger supplies the four providers through create
 * or the constructor. Each call to get pulls one value from every provider and forwards them to
 * the module in the same order as the module method's parameters.
 */
package com.renvevex.lime.message.di;

import com.renvevex.lime.hlsdk.message.ResourceRepository;
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSource;
import com.renvevex.lime.hlsdk.misc.LocalFileCache;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.GaldrChatScope")
@QualifierMetadata("com.renvevex.lime.hlsdk.di.Galdr")
@DaggerGenerated
public final class GaldrMessageModule_GetGaldrResourceRepositoryFactory implements Factory<ResourceRepository> {
  /**
   * Supplies the SessionData passed as the first module argument; the providers are only stored
   * here, never called until get runs.
   */
  private final Provider<SessionData> sessionDataProvider;

  private final Provider<GaldrNetworkDataSource> galdrNetworkDataSourceProvider;

  private final Provider<LocalFileCache> localFileCacheProvider;

  /**
   * Its value goes to the module as the ioDispatcher argument, so the repository receives
   * whichever dispatcher the graph binds for this type.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public GaldrMessageModule_GetGaldrResourceRepositoryFactory(
      Provider<SessionData> sessionDataProvider,
      Provider<GaldrNetworkDataSource> galdrNetworkDataSourceProvider,
      Provider<LocalFileCache> localFileCacheProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.sessionDataProvider = sessionDataProvider;
    this.galdrNetworkDataSourceProvider = galdrNetworkDataSourceProvider;
    this.localFileCacheProvider = localFileCacheProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  /**
   * Queries every provider again on each call, so this class itself never caches a repository; any
   * reuse within the scope comes from how the component holds this factory.
   */
  @Override
  public ResourceRepository get() {
    return getGaldrResourceRepository(sessionDataProvider.get(), galdrNetworkDataSourceProvider.get(), localFileCacheProvider.get(), ioDispatcherProvider.get());
  }

  /**
   * Gives the same result as the constructor.
   */
  public static GaldrMessageModule_GetGaldrResourceRepositoryFactory create(
      Provider<SessionData> sessionDataProvider,
      Provider<GaldrNetworkDataSource> galdrNetworkDataSourceProvider,
      Provider<LocalFileCache> localFileCacheProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new GaldrMessageModule_GetGaldrResourceRepositoryFactory(sessionDataProvider, galdrNetworkDataSourceProvider, localFileCacheProvider, ioDispatcherProvider);
  }

  /**
   * Lets callers that already hold all four values build the repository without providers.
   * checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
   * injected code never receives a null repository.
   */
  public static ResourceRepository getGaldrResourceRepository(SessionData sessionData,
      GaldrNetworkDataSource galdrNetworkDataSource, LocalFileCache localFileCache,
      CoroutineDispatcher ioDispatcher) {
    return Preconditions.checkNotNullFromProvides(GaldrMessageModule.getGaldrResourceRepository(sessionData, galdrNetworkDataSource, localFileCache, ioDispatcher));
  }
}
