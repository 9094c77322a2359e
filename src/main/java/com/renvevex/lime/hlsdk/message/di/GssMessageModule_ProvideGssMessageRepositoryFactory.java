/*
 * Dagger-generated factory for the Gss-qualified SendMessageRepository, built from a
 * GssNetworkDataSource alone through GssMessageModule.provideGssMessageRepository. Like the
 * load-repository factory, it keeps no instance, so each get() yields a new repository unless the
 * scope caches it.
 */
package com.renvevex.lime.hlsdk.message.di;

import com.renvevex.lime.hlsdk.message.SendMessageRepository;
import com.renvevex.lime.hlsdk.message.gss.GssNetworkDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.GssChatScope")
@QualifierMetadata("com.renvevex.lime.hlsdk.di.Gss")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GssMessageModule_ProvideGssMessageRepositoryFactory implements Factory<SendMessageRepository> {
  private final Provider<GssNetworkDataSource> networkDataSourceProvider;

  public GssMessageModule_ProvideGssMessageRepositoryFactory(
      Provider<GssNetworkDataSource> networkDataSourceProvider) {
    this.networkDataSourceProvider = networkDataSourceProvider;
  }

  // The network data source is resolved on each call, not at construction.
  @Override
  public SendMessageRepository get() {
    return provideGssMessageRepository(networkDataSourceProvider.get());
  }

  public static GssMessageModule_ProvideGssMessageRepositoryFactory create(
      Provider<GssNetworkDataSource> networkDataSourceProvider) {
    return new GssMessageModule_ProvideGssMessageRepositoryFactory(networkDataSourceProvider);
  }

  public static SendMessageRepository provideGssMessageRepository(
      GssNetworkDataSource networkDataSource) {
    // A null from the module method raises NullPointerException here, so it does not reach the
    // injection site.
    return Preconditions.checkNotNullFromProvides(GssMessageModule.provideGssMessageRepository(networkDataSource));
  }
}
