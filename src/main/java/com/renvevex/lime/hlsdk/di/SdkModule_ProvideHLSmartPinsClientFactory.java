/*
 * Supplies the HLSmartPinsClient exposed by SdkComponent.hlSmartPinsClient. It takes nothing from
 * the graph and delegates to SdkModule.provideHLSmartPinsClient with a null check.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.client.smartPins.HLSmartPinsClient;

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
public final class SdkModule_ProvideHLSmartPinsClientFactory implements Factory<HLSmartPinsClient> {
  // get and the static provideHLSmartPinsClient give the same result, and neither stores the
  // client between calls.
  @Override
  public HLSmartPinsClient get() {
    return provideHLSmartPinsClient();
  }

  public static SdkModule_ProvideHLSmartPinsClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HLSmartPinsClient provideHLSmartPinsClient() {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideHLSmartPinsClient());
  }

  // Loaded only when create first reads INSTANCE, so the single factory is built lazily and safely
  // across threads.
  public static final class InstanceHolder {
    public static final SdkModule_ProvideHLSmartPinsClientFactory INSTANCE = new SdkModule_ProvideHLSmartPinsClientFactory();
  }
}
