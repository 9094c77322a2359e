/*
 * Supplies AreaNetworkDataSourceImpl objects to Dagger from a provider of HLSmartPinsClient.
 * create wraps the provider, get builds an instance from it, and newInstance builds one directly
 * from a client the caller already holds.
 */
package com.renvevex.lime.smartpins.data.area;

import com.renvevex.lime.hlsdk.client.smartPins.HLSmartPinsClient;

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
public final class AreaNetworkDataSourceImpl_Factory implements Factory<AreaNetworkDataSourceImpl> {
  private final Provider<HLSmartPinsClient> clientProvider;

  public AreaNetworkDataSourceImpl_Factory(Provider<HLSmartPinsClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  // Each call asks the provider for a client and returns a new instance, because this class keeps
  // no instance of its own.
  @Override
  public AreaNetworkDataSourceImpl get() {
    return newInstance(clientProvider.get());
  }

  public static AreaNetworkDataSourceImpl_Factory create(
      Provider<HLSmartPinsClient> clientProvider) {
    return new AreaNetworkDataSourceImpl_Factory(clientProvider);
  }

  public static AreaNetworkDataSourceImpl newInstance(HLSmartPinsClient client) {
    return new AreaNetworkDataSourceImpl(client);
  }
}
