/*
 * Dagger factory for AiInternalChatNetworkDataSource, which takes the same two dependencies as the
 * AI chat data source, a Gss session facade and a message mapper. Its scope metadata names
 * SdkScope instead, so the component can hold one instance for that wider scope. The Gss qualifier
 * is recorded for the binding. Each get builds a new data source from freshly resolved providers.
 */
package com.renvevex.lime.hlsdk.message.ai.data.internal;

import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper;
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata("com.renvevex.lime.hlsdk.di.Gss")
@DaggerGenerated
public final class AiInternalChatNetworkDataSource_Factory implements Factory<AiInternalChatNetworkDataSource> {
  /**
   * Despite its name, this field provides a GssSessionFacade.
   */
  private final Provider<GssSessionFacade> gssNetworkFacadeProvider;

  private final Provider<GssMessageMapper> messageMapperProvider;

  public AiInternalChatNetworkDataSource_Factory(Provider<GssSessionFacade> gssNetworkFacadeProvider,
      Provider<GssMessageMapper> messageMapperProvider) {
    this.gssNetworkFacadeProvider = gssNetworkFacadeProvider;
    this.messageMapperProvider = messageMapperProvider;
  }

  @Override
  public AiInternalChatNetworkDataSource get() {
    // The argument order follows the constructor: facade first, then mapper.
    return newInstance(gssNetworkFacadeProvider.get(), messageMapperProvider.get());
  }

  public static AiInternalChatNetworkDataSource_Factory create(
      Provider<GssSessionFacade> gssNetworkFacadeProvider,
      Provider<GssMessageMapper> messageMapperProvider) {
    return new AiInternalChatNetworkDataSource_Factory(gssNetworkFacadeProvider, messageMapperProvider);
  }

  /**
   * This method takes resolved instances, so a data source can be built without providers.
   */
  public static AiInternalChatNetworkDataSource newInstance(GssSessionFacade gssNetworkFacade,
      GssMessageMapper messageMapper) {
    return new AiInternalChatNetworkDataSource(gssNetworkFacade, messageMapper);
  }
}
