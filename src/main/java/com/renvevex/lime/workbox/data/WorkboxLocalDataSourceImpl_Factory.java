/*
 * Dagger factory that builds WorkboxLocalDataSourceImpl from an AppDatabase, an HLUserClient and a
 * CustomFieldsHolder. get resolves each of the three providers once per call and passes the values
 * to newInstance, so every call yields a new instance. create only wraps the providers, and
 * newInstance is where the constructor is actually invoked.
 */
package com.renvevex.lime.workbox.data;

import com.renvevex.lime.customfields.storage.CustomFieldsHolder;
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
    "KotlinInternalInJava"
})
public final class WorkboxLocalDataSourceImpl_Factory implements Factory<WorkboxLocalDataSourceImpl> {
  // Kept as a provider, so the database is obtained only when get runs.
  private final Provider<AppDatabase> databaseProvider;

  private final Provider<HLUserClient> clientProvider;

  private final Provider<CustomFieldsHolder> customFieldsHolderProvider;

  public WorkboxLocalDataSourceImpl_Factory(Provider<AppDatabase> databaseProvider,
      Provider<HLUserClient> clientProvider,
      Provider<CustomFieldsHolder> customFieldsHolderProvider) {
    this.databaseProvider = databaseProvider;
    this.clientProvider = clientProvider;
    this.customFieldsHolderProvider = customFieldsHolderProvider;
  }

  @Override
  public WorkboxLocalDataSourceImpl get() {
    // Argument order must match the WorkboxLocalDataSourceImpl constructor: database, client, then
    // custom fields holder.
    return newInstance(databaseProvider.get(), clientProvider.get(), customFieldsHolderProvider.get());
  }

  public static WorkboxLocalDataSourceImpl_Factory create(Provider<AppDatabase> databaseProvider,
      Provider<HLUserClient> clientProvider,
      Provider<CustomFieldsHolder> customFieldsHolderProvider) {
    return new WorkboxLocalDataSourceImpl_Factory(databaseProvider, clientProvider, customFieldsHolderProvider);
  }

  // Constructs directly from ready values, with no provider lookup.
  public static WorkboxLocalDataSourceImpl newInstance(AppDatabase database,
      HLUserClient client, CustomFieldsHolder customFieldsHolder) {
    return new WorkboxLocalDataSourceImpl(database, client, customFieldsHolder);
  }
}
