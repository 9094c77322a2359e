/*
 * Supplies the IO CoroutineDispatcher to the dependency graph by delegating to
 * SdkModule.provideIoDispatcher(). checkNotNullFromProvides turns a null return into an exception.
 */
package com.renvevex.lime.hlsdk.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideIoDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideIoDispatcher();
  }

  public static SdkModule_ProvideIoDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  // Each call asks SdkModule again, because this class keeps no copy of the dispatcher. Only the
  // factory object itself is reused, through create().
  public static CoroutineDispatcher provideIoDispatcher() {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideIoDispatcher());
  }

  public static final class InstanceHolder {
    public static final SdkModule_ProvideIoDispatcherFactory INSTANCE = new SdkModule_ProvideIoDispatcherFactory();
  }
}
