/*
 * Dagger-generated factory that builds the Gss-qualified LoadMessageRepository. It takes a
 * ResourceRepository, a GssNetworkDataSource and a GssMessageMapper from their providers and
 * passes them to GssMessageModule.provideGssLoadMessageRepository. The metadata records the
 * GssChatScope scope and the Gss qualifier. The factory keeps no instance, so each get() builds a
 * new repository, and any reuse within the scope comes from the component caching it.
 */
package com.renvevex.lime.hlsdk.message.di;

import com.renvevex.lime.hlsdk.message.LoadMessageRepository;
import com.renvevex.lime.hlsdk.message.ResourceRepository;
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper;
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
public final class GssMessageModule_ProvideGssLoadMessageRepositoryFactory implements Factory<LoadMessageRepository> {
  private final Provider<ResourceRepository> repositoryProvider;

  private final Provider<GssNetworkDataSource> networkDataSourceProvider;

  private final Provider<GssMessageMapper> messageMapperProvider;

  public GssMessageModule_ProvideGssLoadMessageRepositoryFactory(
      Provider<ResourceRepository> repositoryProvider,
      Provider<GssNetworkDataSource> networkDataSourceProvider,
      Provider<GssMessageMapper> messageMapperProvider) {
    this.repositoryProvider = repositoryProvider;
    this.networkDataSourceProvider = networkDataSourceProvider;
    this.messageMapperProvider = messageMapperProvider;
  }

  // Resolves all three providers on every call before delegating, so each dependency follows its
  // own binding's scoping.
  @Override
  public LoadMessageRepository get() {
    return provideGssLoadMessageRepository(repositoryProvider.get(), networkDataSourceProvider.get(), messageMapperProvider.get());
  }

  // Same as calling the constructor: the providers are stored here and are not resolved until
  // get().
  public static GssMessageModule_ProvideGssLoadMessageRepositoryFactory create(
      Provider<ResourceRepository> repositoryProvider,
      Provider<GssNetworkDataSource> networkDataSourceProvider,
      Provider<GssMessageMapper> messageMapperProvider) {
    return new GssMessageModule_ProvideGssLoadMessageRepositoryFactory(repositoryProvider, networkDataSourceProvider, messageMapperProvider);
  }

  public static LoadMessageRepository provideGssLoadMessageRepository(
      ResourceRepository repository, GssNetworkDataSource networkDataSource,
      GssMessageMapper messageMapper) {
    // Throws NullPointerException with a message if the module method returns null, because the
    // binding is not marked nullable.
    return Preconditions.checkNotNullFromProvides(GssMessageModule.provideGssLoadMessageRepository(repository, networkDataSource, messageMapper));
  }
}
