/*
 * Dagger factory for AiInternalChatSendRepository, which combines the internal AI chat network
 * data source with a Gson instance. Its scope metadata names SdkScope and its qualifier metadata
 * names AiChat. Each get resolves both providers and constructs a new repository.
 */
package com.renvevex.lime.hlsdk.message.ai.data.internal;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata("com.renvevex.lime.hlsdk.di.AiChat")
@DaggerGenerated
public final class AiInternalChatSendRepository_Factory implements Factory<AiInternalChatSendRepository> {
  /**
   * This is the provider for the data source that AiInternalChatNetworkDataSource_Factory can
   * supply.
   */
  private final Provider<AiInternalChatNetworkDataSource> dataSourceProvider;

  private final Provider<Gson> gsonProvider;

  public AiInternalChatSendRepository_Factory(
      Provider<AiInternalChatNetworkDataSource> dataSourceProvider, Provider<Gson> gsonProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AiInternalChatSendRepository get() {
    // Data source first, then Gson, matching the constructor's parameter order.
    return newInstance(dataSourceProvider.get(), gsonProvider.get());
  }

  public static AiInternalChatSendRepository_Factory create(
      Provider<AiInternalChatNetworkDataSource> dataSourceProvider, Provider<Gson> gsonProvider) {
    return new AiInternalChatSendRepository_Factory(dataSourceProvider, gsonProvider);
  }

  /**
   * This method builds from ready instances rather than providers.
   */
  public static AiInternalChatSendRepository newInstance(AiInternalChatNetworkDataSource dataSource,
      Gson gson) {
    return new AiInternalChatSendRepository(dataSource, gson);
  }
}
