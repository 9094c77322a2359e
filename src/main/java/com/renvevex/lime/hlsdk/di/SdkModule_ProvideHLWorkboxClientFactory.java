/*
 * Supplies the HLWorkboxClient returned by SdkComponent.hlWorkboxClient. It delegates each request
 * to the argument-free SdkModule.provideHLWorkboxClient and checks the result for null.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvideHLWorkboxClientFactory implements Factory<HLWorkboxClient> {
  @Override
  public HLWorkboxClient get() {
    return provideHLWorkboxClient();
  }

  // No per-factory state exists, so every create call returns the same InstanceHolder.INSTANCE.
  public static SdkModule_ProvideHLWorkboxClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HLWorkboxClient provideHLWorkboxClient() {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideHLWorkboxClient());
  }

  // The nested holder defers building the instance until create first needs it; class
  // initialization makes that one-time and thread-safe.
  public static final class InstanceHolder {
    public static final SdkModule_ProvideHLWorkboxClientFactory INSTANCE = new SdkModule_ProvideHLWorkboxClientFactory();
  }
}
