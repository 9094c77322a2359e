/*
 * Supplies AppMainScreenViewModel instances through Dagger's Factory interface. Unlike the worker
 * factories, nothing is passed in at creation: the Context, WorkboxRepository, WorkManager and
 * HLUserClient all come from injected providers. get resolves each provider and passes the results
 * to newInstance, which only calls the view model constructor.
 */
package com.renvevex.lime.viewmodels;

import android.content.Context;

import androidx.work.WorkManager;

import com.renvevex.lime.hlsdk.client.HLUserClient;
import com.renvevex.lime.workbox.WorkboxRepository;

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
    "rawtypes"
})
public final class AppMainScreenViewModel_Factory implements Factory<AppMainScreenViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<HLUserClient> hlUserClientProvider;

  public AppMainScreenViewModel_Factory(Provider<Context> contextProvider,
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<HLUserClient> hlUserClientProvider) {
    this.contextProvider = contextProvider;
    this.workboxRepositoryProvider = workboxRepositoryProvider;
    this.workManagerProvider = workManagerProvider;
    this.hlUserClientProvider = hlUserClientProvider;
  }

  @Override
  public AppMainScreenViewModel get() {
    // Every call resolves all four providers again and constructs a new view model; nothing here
    // caches the result.
    return newInstance(contextProvider.get(), workboxRepositoryProvider.get(), workManagerProvider.get(), hlUserClientProvider.get());
  }

  public static AppMainScreenViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WorkboxRepository> workboxRepositoryProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<HLUserClient> hlUserClientProvider) {
    return new AppMainScreenViewModel_Factory(contextProvider, workboxRepositoryProvider, workManagerProvider, hlUserClientProvider);
  }

  // Static, so a view model can be built from dependencies that are already resolved, without
  // creating a factory; parameter order matches the constructor.
  public static AppMainScreenViewModel newInstance(Context context,
      WorkboxRepository workboxRepository, WorkManager workManager,
      HLUserClient hlUserClient) {
    return new AppMainScreenViewModel(context, workboxRepository, workManager, hlUserClient);
  }
}
