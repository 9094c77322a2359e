/*
 * Provides GaldrChatManagerFacade by delegating to SdkModule.provideGaldrChatManagerFacade with no
 * arguments. Its metadata marks it SdkScope, although get itself caches nothing.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.models.galdr.GaldrChatManagerFacade;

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
public final class SdkModule_ProvideGaldrChatManagerFacadeFactory implements Factory<GaldrChatManagerFacade> {
  @Override
  public GaldrChatManagerFacade get() {
    return provideGaldrChatManagerFacade();
  }

  // Returns the shared instance from InstanceHolder; the JVM initializes that holder class once,
  // on first use, so no locking is needed here.
  public static SdkModule_ProvideGaldrChatManagerFacadeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  // Rejects a null facade from the module with NullPointerException.
  public static GaldrChatManagerFacade provideGaldrChatManagerFacade() {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideGaldrChatManagerFacade());
  }

  public static final class InstanceHolder {
    public static final SdkModule_ProvideGaldrChatManagerFacadeFactory INSTANCE = new SdkModule_ProvideGaldrChatManagerFacadeFactory();
  }
}
