/*
 * Supplies a WorkManager by passing a Context from its provider to providesWorkManager on the
 * WorkerModule singleton object, with a null check on the result.
 */
package com.renvevex.lime.workbox.di;

import android.content.Context;

import androidx.work.WorkManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkerModule_ProvidesWorkManagerFactory implements Factory<WorkManager> {
  private final Provider<Context> contextProvider;

  public WorkerModule_ProvidesWorkManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WorkManager get() {
    // The Context is fetched anew on each get(); nothing here caches the WorkManager.
    return providesWorkManager(contextProvider.get());
  }

  public static WorkerModule_ProvidesWorkManagerFactory create(
      Provider<Context> contextProvider) {
    return new WorkerModule_ProvidesWorkManagerFactory(contextProvider);
  }

  public static WorkManager providesWorkManager(Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so a missing WorkManager
    // fails at this point rather than later in whatever uses it.
    return Preconditions.checkNotNullFromProvides(WorkerModule.INSTANCE.providesWorkManager(context));
  }
}
