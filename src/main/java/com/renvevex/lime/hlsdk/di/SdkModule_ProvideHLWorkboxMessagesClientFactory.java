/*
 * Supplies the HLWorkboxMessagesClient to the SDK's dependency graph. Both get() and the static
 * provideHLWorkboxMessagesClient call SdkModule.provideHLWorkboxMessagesClient(), and
 * Preconditions.checkNotNullFromProvides throws if that returns null.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxMessagesClient;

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
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideHLWorkboxMessagesClientFactory implements Factory<HLWorkboxMessagesClient> {
  @Override
  public HLWorkboxMessagesClient get() {
    return provideHLWorkboxMessagesClient();
  }

  // create() returns the one shared InstanceHolder.INSTANCE, which is built when InstanceHolder is
  // first loaded. The factory holds no state, so one object serves every caller.
  public static SdkModule_ProvideHLWorkboxMessagesClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HLWorkboxMessagesClient provideHLWorkboxMessagesClient() {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideHLWorkboxMessagesClient());
  }

  public static final class InstanceHolder {
    public static final SdkModule_ProvideHLWorkboxMessagesClientFactory INSTANCE = new SdkModule_ProvideHLWorkboxMessagesClientFactory();
  }
}
