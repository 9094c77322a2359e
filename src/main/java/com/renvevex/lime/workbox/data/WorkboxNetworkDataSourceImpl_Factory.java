/*
 * Dagger factory that builds WorkboxNetworkDataSourceImpl from an HLWorkboxClient provider. get
 * resolves the client once per call and passes it to newInstance, so each call returns a new
 * instance.
 */
package com.renvevex.lime.workbox.data;

import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;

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
public final class WorkboxNetworkDataSourceImpl_Factory implements Factory<WorkboxNetworkDataSourceImpl> {
  private final Provider<HLWorkboxClient> clientProvider;

  public WorkboxNetworkDataSourceImpl_Factory(Provider<HLWorkboxClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public WorkboxNetworkDataSourceImpl get() {
    // The client is fetched from the provider here, not when the factory is constructed.
    return newInstance(clientProvider.get());
  }

  public static WorkboxNetworkDataSourceImpl_Factory create(
      Provider<HLWorkboxClient> clientProvider) {
    return new WorkboxNetworkDataSourceImpl_Factory(clientProvider);
  }

  public static WorkboxNetworkDataSourceImpl newInstance(HLWorkboxClient client) {
    return new WorkboxNetworkDataSourceImpl(client);
  }
}
