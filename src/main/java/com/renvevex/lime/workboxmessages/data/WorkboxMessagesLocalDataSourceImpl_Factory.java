/*
 * Builds WorkboxMessagesLocalDataSourceImpl for the injector. The factory holds a Provider of
 * AppDatabase, pulls a database from it on each get and passes it to newInstance. create wraps a
 * provider in a new factory, and both paths end in the plain constructor call in newInstance.
 */
package com.renvevex.lime.workboxmessages.data;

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
    "KotlinInternalInJava"
})
public final class WorkboxMessagesLocalDataSourceImpl_Factory implements Factory<WorkboxMessagesLocalDataSourceImpl> {
  private final Provider<AppDatabase> databaseProvider;

  public WorkboxMessagesLocalDataSourceImpl_Factory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public WorkboxMessagesLocalDataSourceImpl get() {
    // The provider is asked on every get, so whether instances share one database depends on how
    // AppDatabase is bound.
    return newInstance(databaseProvider.get());
  }

  public static WorkboxMessagesLocalDataSourceImpl_Factory create(Provider<AppDatabase> databaseProvider) {
    return new WorkboxMessagesLocalDataSourceImpl_Factory(databaseProvider);
  }

  public static WorkboxMessagesLocalDataSourceImpl newInstance(AppDatabase database) {
    return new WorkboxMessagesLocalDataSourceImpl(database);
  }
}
