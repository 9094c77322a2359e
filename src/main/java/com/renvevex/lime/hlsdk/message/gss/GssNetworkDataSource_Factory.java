/*
 * Supplies GssNetworkDataSource objects, each built from a GssSessionFacade and a GssMessageMapper
 * taken from the two providers this factory holds.
 */
package com.renvevex.lime.hlsdk.message.gss;

import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("com.renvevex.lime.hlsdk.di.Gss")
@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
public final class GssNetworkDataSource_Factory implements Factory<GssNetworkDataSource> {
  private final Provider<GssSessionFacade> gssNetworkFacadeProvider;

  private final Provider<GssMessageMapper> messageMapperProvider;

  public GssNetworkDataSource_Factory(Provider<GssSessionFacade> gssNetworkFacadeProvider,
      Provider<GssMessageMapper> messageMapperProvider) {
    this.gssNetworkFacadeProvider = gssNetworkFacadeProvider;
    this.messageMapperProvider = messageMapperProvider;
  }

  @Override
  public GssNetworkDataSource get() {
    return newInstance(gssNetworkFacadeProvider.get(), messageMapperProvider.get());
  }

  public static GssNetworkDataSource_Factory create(
      Provider<GssSessionFacade> gssNetworkFacadeProvider,
      Provider<GssMessageMapper> messageMapperProvider) {
    return new GssNetworkDataSource_Factory(gssNetworkFacadeProvider, messageMapperProvider);
  }

  /**
   * Skips the providers and passes both arguments straight to the constructor, for callers that
   * already hold the facade and the mapper.
   */
  public static GssNetworkDataSource newInstance(GssSessionFacade gssNetworkFacade,
      GssMessageMapper messageMapper) {
    return new GssNetworkDataSource(gssNetworkFacade, messageMapper);
  }
}
