/*
 * Dagger Factory that builds a WorkboxMessagesRepositoryImpl from four providers: the network and
 * local data sources, the HL workbox messages client and WorkManager. get resolves every provider
 * and passes the results to newInstance, so each get call constructs a new repository object.
 * Whether the dependencies inside it are shared depends on how those providers are scoped.
 */
package com.renvevex.lime.workboxmessages;

import androidx.work.WorkManager;
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxMessagesClient;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesLocalDataSource;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesNetworkDataSource;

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
public final class WorkboxMessagesRepositoryImpl_Factory implements Factory<WorkboxMessagesRepositoryImpl> {
  private final Provider<WorkboxMessagesNetworkDataSource> networkDataSourceProvider;

  private final Provider<WorkboxMessagesLocalDataSource> localDataSourceProvider;

  private final Provider<HLWorkboxMessagesClient> messagesClientProvider;

  private final Provider<WorkManager> workManagerProvider;

  // The providers are only stored here and not resolved, so no dependency is created until get is
  // called.
  public WorkboxMessagesRepositoryImpl_Factory(Provider<WorkboxMessagesNetworkDataSource> networkDataSourceProvider,
      Provider<WorkboxMessagesLocalDataSource> localDataSourceProvider,
      Provider<HLWorkboxMessagesClient> messagesClientProvider,
      Provider<WorkManager> workManagerProvider) {
    this.networkDataSourceProvider = networkDataSourceProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.messagesClientProvider = messagesClientProvider;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public WorkboxMessagesRepositoryImpl get() {
    // The providers are resolved in constructor order on every call, and each one hands back a
    // fresh or shared instance according to its own scope.
    return newInstance(networkDataSourceProvider.get(), localDataSourceProvider.get(), messagesClientProvider.get(), workManagerProvider.get());
  }

  public static WorkboxMessagesRepositoryImpl_Factory create(Provider<WorkboxMessagesNetworkDataSource> networkDataSourceProvider,
      Provider<WorkboxMessagesLocalDataSource> localDataSourceProvider,
      Provider<HLWorkboxMessagesClient> messagesClientProvider,
      Provider<WorkManager> workManagerProvider) {
    return new WorkboxMessagesRepositoryImpl_Factory(networkDataSourceProvider, localDataSourceProvider, messagesClientProvider, workManagerProvider);
  }

  // Builds the repository directly from dependencies that are already resolved. The argument order
  // must match the WorkboxMessagesRepositoryImpl constructor, because the four values are passed
  // positionally.
  public static WorkboxMessagesRepositoryImpl newInstance(WorkboxMessagesNetworkDataSource networkDataSource, WorkboxMessagesLocalDataSource localDataSource, HLWorkboxMessagesClient messagesClient, WorkManager workManager) {
    return new WorkboxMessagesRepositoryImpl(networkDataSource, localDataSource, messagesClient, workManager);
  }
}
