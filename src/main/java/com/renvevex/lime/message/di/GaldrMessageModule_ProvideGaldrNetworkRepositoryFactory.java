/*
 * Creates the Galdr-qualified SendMessageRepository in GaldrChatScope from five inputs: a session,
 * the Galdr network data source, a PictureWorker, a local file cache and a coroutine dispatcher.
 * It forwards them to GaldrMessageModule.provideGaldrNetworkRepository. The five providers are
 * stored at construction and resolved together on each get call. This factory shares the network
 * data source, file cache and dispatcher types with the ResourceRepository factory. The
 * PictureWorker provider appears only here.
 */
package com.renvevex.lime.message.di;

import com.renvevex.lime.hlsdk.message.SendMessageRepository;
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSource;
import com.renvevex.lime.hlsdk.misc.LocalFileCache;
import com.renvevex.lime.hlsdk.misc.PictureWorker;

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
public final class GaldrMessageModule_ProvideGaldrNetworkRepositoryFactory implements Factory<SendMessageRepository> {
  private final Provider<SessionData> sessionDataProvider;

  private final Provider<GaldrNetworkDataSource> galdrNetworkDataSourceProvider;

  /**
   * Supplies the PictureWorker, which is passed as the third argument between the network source
   * and the file cache.
   */
  private final Provider<PictureWorker> pictureWorkerProvider;

  private final Provider<LocalFileCache> localFileCacheProvider;

  /**
   * Supplies the dispatcher handed to the module as ioDispatcher. Which dispatcher that is depends
   * on the binding for CoroutineDispatcher in the graph.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public GaldrMessageModule_ProvideGaldrNetworkRepositoryFactory(
      Provider<SessionData> sessionDataProvider,
      Provider<GaldrNetworkDataSource> galdrNetworkDataSourceProvider,
      Provider<PictureWorker> pictureWorkerProvider,
      Provider<LocalFileCache> localFileCacheProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.sessionDataProvider = sessionDataProvider;
    this.galdrNetworkDataSourceProvider = galdrNetworkDataSourceProvider;
    this.pictureWorkerProvider = pictureWorkerProvider;
    this.localFileCacheProvider = localFileCacheProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  /**
   * Resolves every provider anew per call and builds through the static helper, so any
   * single-instance behaviour within GaldrChatScope comes from the component and not from this
   * factory.
   */
  @Override
  public SendMessageRepository get() {
    return provideGaldrNetworkRepository(sessionDataProvider.get(), galdrNetworkDataSourceProvider.get(), pictureWorkerProvider.get(), localFileCacheProvider.get(), ioDispatcherProvider.get());
  }

  /**
   * Gives the same result as the constructor.
   */
  public static GaldrMessageModule_ProvideGaldrNetworkRepositoryFactory create(
      Provider<SessionData> sessionDataProvider,
      Provider<GaldrNetworkDataSource> galdrNetworkDataSourceProvider,
      Provider<PictureWorker> pictureWorkerProvider,
      Provider<LocalFileCache> localFileCacheProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new GaldrMessageModule_ProvideGaldrNetworkRepositoryFactory(sessionDataProvider, galdrNetworkDataSourceProvider, pictureWorkerProvider, localFileCacheProvider, ioDispatcherProvider);
  }

  /**
   * Usable directly when all five values are already at hand. The call order of the module
   * arguments must match the module method's signature. checkNotNullFromProvides throws a
   * NullPointerException if the module returns null.
   */
  public static SendMessageRepository provideGaldrNetworkRepository(SessionData sessionData,
      GaldrNetworkDataSource galdrNetworkDataSource, PictureWorker pictureWorker,
      LocalFileCache localFileCache, CoroutineDispatcher ioDispatcher) {
    return Preconditions.checkNotNullFromProvides(GaldrMessageModule.provideGaldrNetworkRepository(sessionData, galdrNetworkDataSource, pictureWorker, localFileCache, ioDispatcher));
  }
}
