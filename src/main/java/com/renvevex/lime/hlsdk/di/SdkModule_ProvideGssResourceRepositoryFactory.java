/*
 * Builds the @Gss-qualified ResourceRepository from two graph inputs, a GssNetworkDataSource and
 * the LocalFileCache, and passes both to SdkModule.provideGssResourceRepository. Its ScopeMetadata
 * names no scope, so unlike the other bindings here it is unscoped: each get fetches both inputs
 * and runs the module method again. create returns a new factory because it holds two providers.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.message.ResourceRepository;
import com.renvevex.lime.hlsdk.message.gss.GssNetworkDataSource;
import com.renvevex.lime.hlsdk.misc.LocalFileCache;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("com.renvevex.lime.hlsdk.di.Gss")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvideGssResourceRepositoryFactory implements Factory<ResourceRepository> {
  public final Provider<GssNetworkDataSource> gssNetworkDataSourceProvider;

  public final Provider<LocalFileCache> localFileCacheProvider;

  public SdkModule_ProvideGssResourceRepositoryFactory(
      Provider<GssNetworkDataSource> gssNetworkDataSourceProvider,
      Provider<LocalFileCache> localFileCacheProvider) {
    this.gssNetworkDataSourceProvider = gssNetworkDataSourceProvider;
    this.localFileCacheProvider = localFileCacheProvider;
  }

  @Override
  public ResourceRepository get() {
    // Java evaluates arguments left to right, so the network data source is obtained before the
    // file cache; both providers are queried on every call.
    return provideGssResourceRepository(gssNetworkDataSourceProvider.get(), localFileCacheProvider.get());
  }

  public static SdkModule_ProvideGssResourceRepositoryFactory create(
      Provider<GssNetworkDataSource> gssNetworkDataSourceProvider,
      Provider<LocalFileCache> localFileCacheProvider) {
    return new SdkModule_ProvideGssResourceRepositoryFactory(gssNetworkDataSourceProvider, localFileCacheProvider);
  }

  // Throws NullPointerException if the module returns null for these inputs.
  public static ResourceRepository provideGssResourceRepository(
      GssNetworkDataSource gssNetworkDataSource, LocalFileCache localFileCache) {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideGssResourceRepository(gssNetworkDataSource, localFileCache));
  }
}
