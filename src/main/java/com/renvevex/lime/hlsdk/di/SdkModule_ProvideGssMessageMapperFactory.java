/*
 * Supplies the @Gss-qualified GssMessageMapper, the one exposed as
 * SdkComponent.defaultMessageMapper, built with no inputs by SdkModule.provideGssMessageMapper.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata("com.renvevex.lime.hlsdk.di.Gss")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvideGssMessageMapperFactory implements Factory<GssMessageMapper> {
  // Each call delegates anew; the factory stores no mapper.
  @Override
  public GssMessageMapper get() {
    return provideGssMessageMapper();
  }

  public static SdkModule_ProvideGssMessageMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  // This static entry can be called without a factory instance. It rejects a null mapper with
  // NullPointerException so failures surface at provisioning.
  public static GssMessageMapper provideGssMessageMapper() {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideGssMessageMapper());
  }

  public static final class InstanceHolder {
    public static final SdkModule_ProvideGssMessageMapperFactory INSTANCE = new SdkModule_ProvideGssMessageMapperFactory();
  }
}
