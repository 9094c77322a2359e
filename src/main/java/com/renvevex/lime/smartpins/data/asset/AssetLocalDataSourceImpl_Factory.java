/*
 * Supplies AssetLocalDataSourceImpl objects to Dagger, each built around an AppDatabase taken from
 * the injected provider. create wraps the provider, and newInstance skips it when the database is
 * already at hand.
 */
package com.renvevex.lime.smartpins.data.asset;

import com.renvevex.lime.data.database.AppDatabase;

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
public final class AssetLocalDataSourceImpl_Factory implements Factory<AssetLocalDataSourceImpl> {
  private final Provider<AppDatabase> databaseProvider;

  public AssetLocalDataSourceImpl_Factory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  // Reads the provider anew on each call and returns a new instance, so whether instances share
  // one database depends on how that provider is scoped.
  @Override
  public AssetLocalDataSourceImpl get() {
    return newInstance(databaseProvider.get());
  }

  public static AssetLocalDataSourceImpl_Factory create(Provider<AppDatabase> databaseProvider) {
    return new AssetLocalDataSourceImpl_Factory(databaseProvider);
  }

  public static AssetLocalDataSourceImpl newInstance(AppDatabase database) {
    return new AssetLocalDataSourceImpl(database);
  }
}
