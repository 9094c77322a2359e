/*
 * Supplies the HLNetworkFacade binding, marked SdkScope, by calling the argument-free
 * SdkModule.provideHLNetworkFacade. The stateless factory is shared through a lazily loaded holder
 * class.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.client.HLNetworkFacade;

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
public final class SdkModule_ProvideHLNetworkFacadeFactory implements Factory<HLNetworkFacade> {
  @Override
  public HLNetworkFacade get() {
    return provideHLNetworkFacade();
  }

  public static SdkModule_ProvideHLNetworkFacadeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  // Throws NullPointerException if the module returns null, and repeats the module call every time
  // it is invoked.
  public static HLNetworkFacade provideHLNetworkFacade() {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideHLNetworkFacade());
  }

  public static final class InstanceHolder {
    public static final SdkModule_ProvideHLNetworkFacadeFactory INSTANCE = new SdkModule_ProvideHLNetworkFacadeFactory();
  }
}
