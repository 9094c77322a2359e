/*
 * Provides the Galdr-qualified LoadMessageRepository in GaldrChatScope. It combines a session, a
 * ResourceRepository, the Galdr chat data source and the Galdr chat manager facade through
 * GaldrMessageModule.provideGaldrLoadMessageRepository. Of the four message factories shown, this
 * is the only one that takes a ResourceRepository as input. Resolving that provider may build a
 * repository of its own before this one is created. Each get call resolves all four providers and
 * forwards them in parameter order.
 */
package com.renvevex.lime.message.di;

import com.renvevex.lime.hlsdk.message.LoadMessageRepository;
import com.renvevex.lime.hlsdk.message.ResourceRepository;
import com.renvevex.lime.hlsdk.message.galdr.GaldrChatDataSource;
import com.renvevex.lime.hlsdk.models.galdr.GaldrChatManagerFacade;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.GaldrChatScope")
@QualifierMetadata("com.renvevex.lime.hlsdk.di.Galdr")
@DaggerGenerated
public final class GaldrMessageModule_ProvideGaldrLoadMessageRepositoryFactory implements Factory<LoadMessageRepository> {
  private final Provider<SessionData> sessionDataProvider;

  /**
   * Resolved on every get call, so obtaining the load repository also triggers creation or lookup
   * of a ResourceRepository in the same graph.
   */
  private final Provider<ResourceRepository> resourceRepositoryProvider;

  private final Provider<GaldrChatDataSource> galdrChatDataSourceProvider;

  /**
   * Supplies a GaldrChatManagerFacade despite the field's shorter name; the value is passed as the
   * module method's last argument.
   */
  private final Provider<GaldrChatManagerFacade> galdrChatManagerProvider;

  public GaldrMessageModule_ProvideGaldrLoadMessageRepositoryFactory(
      Provider<SessionData> sessionDataProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<GaldrChatDataSource> galdrChatDataSourceProvider,
      Provider<GaldrChatManagerFacade> galdrChatManagerProvider) {
    this.sessionDataProvider = sessionDataProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
    this.galdrChatDataSourceProvider = galdrChatDataSourceProvider;
    this.galdrChatManagerProvider = galdrChatManagerProvider;
  }

  /**
   * Performs no caching or validation of its inputs. Only the final module result is checked for
   * null, in provideGaldrLoadMessageRepository.
   */
  @Override
  public LoadMessageRepository get() {
    return provideGaldrLoadMessageRepository(sessionDataProvider.get(), resourceRepositoryProvider.get(), galdrChatDataSourceProvider.get(), galdrChatManagerProvider.get());
  }

  /**
   * Gives the same result as the constructor.
   */
  public static GaldrMessageModule_ProvideGaldrLoadMessageRepositoryFactory create(
      Provider<SessionData> sessionDataProvider,
      Provider<ResourceRepository> resourceRepositoryProvider,
      Provider<GaldrChatDataSource> galdrChatDataSourceProvider,
      Provider<GaldrChatManagerFacade> galdrChatManagerProvider) {
    return new GaldrMessageModule_ProvideGaldrLoadMessageRepositoryFactory(sessionDataProvider, resourceRepositoryProvider, galdrChatDataSourceProvider, galdrChatManagerProvider);
  }

  /**
   * Gives callers that hold all four values a way to skip the providers. checkNotNullFromProvides
   * turns a null module result into a NullPointerException, so consumers never receive a null
   * LoadMessageRepository.
   */
  public static LoadMessageRepository provideGaldrLoadMessageRepository(SessionData sessionData,
      ResourceRepository resourceRepository, GaldrChatDataSource galdrChatDataSource,
      GaldrChatManagerFacade galdrChatManager) {
    return Preconditions.checkNotNullFromProvides(GaldrMessageModule.provideGaldrLoadMessageRepository(sessionData, resourceRepository, galdrChatDataSource, galdrChatManager));
  }
}
