/*
 * Builds AreaLocalDataSourceImpl objects for Dagger from a provider of AppDatabase and a provider
 * of HLUserClient. The injector calls create once with both providers and then calls get each time
 * it needs an instance, while newInstance serves callers that already hold both dependencies.
 */
package com.renvevex.lime.smartpins.data.area;

import com.renvevex.lime.data.database.AppDatabase;
import com.renvevex.lime.hlsdk.client.HLUserClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AreaLocalDataSourceImpl_Factory implements Factory<AreaLocalDataSourceImpl> {
  private final Provider<AppDatabase> databaseProvider;

  private final Provider<HLUserClient> clientProvider;

  public AreaLocalDataSourceImpl_Factory(Provider<AppDatabase> databaseProvider,
      Provider<HLUserClient> clientProvider) {
    this.databaseProvider = databaseProvider;
    this.clientProvider = clientProvider;
  }

  // Pulls from both providers on every call and builds a new instance, so any reuse comes from how
  // the providers are scoped, not from this class.
  @Override
  public AreaLocalDataSourceImpl get() {
    return newInstance(databaseProvider.get(), clientProvider.get());
  }

  public static AreaLocalDataSourceImpl_Factory create(Provider<AppDatabase> databaseProvider,
      Provider<HLUserClient> clientProvider) {
    return new AreaLocalDataSourceImpl_Factory(databaseProvider, clientProvider);
  }

  public static AreaLocalDataSourceImpl newInstance(AppDatabase database, HLUserClient client) {
    return new AreaLocalDataSourceImpl(database, client);
  }
}
