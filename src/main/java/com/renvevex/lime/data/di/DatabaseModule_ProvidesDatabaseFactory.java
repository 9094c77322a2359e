/*
 * Supplies the AppDatabase binding: get() takes a Context from the injected provider and passes it
 * to DatabaseModule.INSTANCE.providesDatabase, with no caching here, so each get() call reaches
 * the module again.
 */
package com.renvevex.lime.data.di;

import android.content.Context;

import com.renvevex.lime.data.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvidesDatabaseFactory implements Factory<AppDatabase> {
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvidesDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    return providesDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvidesDatabaseFactory create(Provider<Context> contextProvider) {
    return new DatabaseModule_ProvidesDatabaseFactory(contextProvider);
  }

  public static AppDatabase providesDatabase(Context context) {
    // A null from the module throws here instead of reaching any injection site.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providesDatabase(context));
  }
}
