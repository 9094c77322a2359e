/*
 * Supplies the HLUserClient returned by SdkComponent.hlUserClient through
 * SdkModule.provideHLUserClient. That method needs no graph inputs, so the factory is a stateless
 * singleton.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.client.HLUserClient;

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
public final class SdkModule_ProvideHLUserClientFactory implements Factory<HLUserClient> {
  @Override
  public HLUserClient get() {
    return provideHLUserClient();
  }

  // Hands back the holder's single instance on every call.
  public static SdkModule_ProvideHLUserClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  // A null from the module raises NullPointerException here rather than reaching callers.
  public static HLUserClient provideHLUserClient() {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideHLUserClient());
  }

  public static final class InstanceHolder {
    public static final SdkModule_ProvideHLUserClientFactory INSTANCE = new SdkModule_ProvideHLUserClientFactory();
  }
}
