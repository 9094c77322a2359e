/*
 * Builds WorkboxMessagesNetworkDataSourceImpl for the injector. The factory keeps a Provider of
 * HLWorkboxMessagesClient and, on each get, takes a client from it and hands it to newInstance.
 * create wraps a provider in a new factory, and newInstance is the single constructor call that
 * both paths reach.
 */
package com.renvevex.lime.workboxmessages.data;

import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxMessagesClient;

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
public final class WorkboxMessagesNetworkDataSourceImpl_Factory implements Factory<WorkboxMessagesNetworkDataSourceImpl> {
  private final Provider<HLWorkboxMessagesClient> clientProvider;

  public WorkboxMessagesNetworkDataSourceImpl_Factory(Provider<HLWorkboxMessagesClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public WorkboxMessagesNetworkDataSourceImpl get() {
    // A client is requested from the provider on every get, so whether instances share one client
    // depends on that provider's binding.
    return newInstance(clientProvider.get());
  }

  public static WorkboxMessagesNetworkDataSourceImpl_Factory create(Provider<HLWorkboxMessagesClient> clientProvider) {
    return new WorkboxMessagesNetworkDataSourceImpl_Factory(clientProvider);
  }

  public static WorkboxMessagesNetworkDataSourceImpl newInstance(HLWorkboxMessagesClient client) {
    return new WorkboxMessagesNetworkDataSourceImpl(client);
  }
}
