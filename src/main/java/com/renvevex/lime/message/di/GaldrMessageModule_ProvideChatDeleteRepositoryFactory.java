/*
 * Supplies the ChatDeleteRepository for GaldrChatScope, with no qualifier, by handing the session,
 * the Galdr chat data source and the Galdr network data source to
 * GaldrMessageModule.provideChatDeleteRepository. The three providers are stored at construction.
 * Each get call resolves them in declaration order and forwards the values, and the static helper
 * rejects a null result.
 */
package com.renvevex.lime.message.di;

import com.renvevex.lime.hlsdk.message.galdr.GaldrChatDataSource;
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSource;
import com.renvevex.lime.message.ChatDeleteRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.GaldrChatScope")
@QualifierMetadata
@DaggerGenerated
public final class GaldrMessageModule_ProvideChatDeleteRepositoryFactory implements Factory<ChatDeleteRepository> {
  private final Provider<SessionData> sessionDataProvider;

  /**
   * Holds the local chat data source, which is the second argument to the module method.
   */
  private final Provider<GaldrChatDataSource> galdrChatDataSourceProvider;

  private final Provider<GaldrNetworkDataSource> galdrNetworkDataSourceProvider;

  public GaldrMessageModule_ProvideChatDeleteRepositoryFactory(
      Provider<SessionData> sessionDataProvider,
      Provider<GaldrChatDataSource> galdrChatDataSourceProvider,
      Provider<GaldrNetworkDataSource> galdrNetworkDataSourceProvider) {
    this.sessionDataProvider = sessionDataProvider;
    this.galdrChatDataSourceProvider = galdrChatDataSourceProvider;
    this.galdrNetworkDataSourceProvider = galdrNetworkDataSourceProvider;
  }

  /**
   * Calls each provider on every invocation, so every call may build a new repository unless the
   * surrounding component keeps and reuses the result.
   */
  @Override
  public ChatDeleteRepository get() {
    return provideChatDeleteRepository(sessionDataProvider.get(), galdrChatDataSourceProvider.get(), galdrNetworkDataSourceProvider.get());
  }

  /**
   * Gives the same result as the constructor.
   */
  public static GaldrMessageModule_ProvideChatDeleteRepositoryFactory create(
      Provider<SessionData> sessionDataProvider,
      Provider<GaldrChatDataSource> galdrChatDataSourceProvider,
      Provider<GaldrNetworkDataSource> galdrNetworkDataSourceProvider) {
    return new GaldrMessageModule_ProvideChatDeleteRepositoryFactory(sessionDataProvider, galdrChatDataSourceProvider, galdrNetworkDataSourceProvider);
  }

  /**
   * Can be called directly with ready-made values. If GaldrMessageModule returns null,
   * checkNotNullFromProvides throws a NullPointerException instead of passing the null on.
   */
  public static ChatDeleteRepository provideChatDeleteRepository(SessionData sessionData,
      GaldrChatDataSource galdrChatDataSource, GaldrNetworkDataSource galdrNetworkDataSource) {
    return Preconditions.checkNotNullFromProvides(GaldrMessageModule.provideChatDeleteRepository(sessionData, galdrChatDataSource, galdrNetworkDataSource));
  }
}
