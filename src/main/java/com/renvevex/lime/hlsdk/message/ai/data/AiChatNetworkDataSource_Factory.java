/*
 * Dagger factory for AiChatNetworkDataSource, which pairs a Gss session facade with a Gss message
 * mapper. The scope metadata ties the binding to AiChatScope, which lets the component reuse one
 * instance within that scope. The factory itself builds a new instance on every get. The AiChat
 * qualifier is recorded for the binding.
 */
package com.renvevex.lime.hlsdk.message.ai.data;

import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper;
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.AiChatScope")
@QualifierMetadata("com.renvevex.lime.hlsdk.di.AiChat")
@DaggerGenerated
public final class AiChatNetworkDataSource_Factory implements Factory<AiChatNetworkDataSource> {
  /**
   * Despite its name, this field provides a GssSessionFacade, which is passed as the first
   * constructor argument.
   */
  private final Provider<GssSessionFacade> gssNetworkFacadeProvider;

  private final Provider<GssMessageMapper> messageMapperProvider;

  public AiChatNetworkDataSource_Factory(Provider<GssSessionFacade> gssNetworkFacadeProvider,
      Provider<GssMessageMapper> messageMapperProvider) {
    this.gssNetworkFacadeProvider = gssNetworkFacadeProvider;
    this.messageMapperProvider = messageMapperProvider;
  }

  @Override
  public AiChatNetworkDataSource get() {
    // Both providers are resolved on every call. Sharing an instance is left to the component's
    // scope handling.
    return newInstance(gssNetworkFacadeProvider.get(), messageMapperProvider.get());
  }

  public static AiChatNetworkDataSource_Factory create(
      Provider<GssSessionFacade> gssNetworkFacadeProvider,
      Provider<GssMessageMapper> messageMapperProvider) {
    return new AiChatNetworkDataSource_Factory(gssNetworkFacadeProvider, messageMapperProvider);
  }

  /**
   * This method builds directly from resolved instances, bypassing the providers.
   */
  public static AiChatNetworkDataSource newInstance(GssSessionFacade gssNetworkFacade,
      GssMessageMapper messageMapper) {
    return new AiChatNetworkDataSource(gssNetworkFacade, messageMapper);
  }
}
