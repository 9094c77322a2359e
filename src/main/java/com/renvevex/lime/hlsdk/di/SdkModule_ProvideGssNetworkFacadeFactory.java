/*
 * Supplies the GssSessionFacade binding by calling SdkModule.provideGssNetworkFacade with no
 * arguments and checking the result for null.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade;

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
public final class SdkModule_ProvideGssNetworkFacadeFactory implements Factory<GssSessionFacade> {
  @Override
  public GssSessionFacade get() {
    return provideGssNetworkFacade();
  }

  // The factory has no state, so create returns the one InstanceHolder.INSTANCE instead of
  // allocating.
  public static SdkModule_ProvideGssNetworkFacadeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GssSessionFacade provideGssNetworkFacade() {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideGssNetworkFacade());
  }

  // Holder idiom: the nested class loads only when create first touches it, which gives lazy,
  // thread-safe creation of the single instance.
  public static final class InstanceHolder {
    public static final SdkModule_ProvideGssNetworkFacadeFactory INSTANCE = new SdkModule_ProvideGssNetworkFacadeFactory();
  }
}
