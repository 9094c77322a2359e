/*
 * Supplies the SDK CoroutineScope from the argument-free SdkModule.provideCoroutineScope. With no
 * inputs the factory is stateless, and its one instance lives in a holder class that loads on the
 * first create call.
 */
package com.renvevex.lime.hlsdk.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvideCoroutineScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return provideCoroutineScope();
  }

  public static SdkModule_ProvideCoroutineScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  // Each call runs the module method again and throws NullPointerException on a null scope.
  public static CoroutineScope provideCoroutineScope() {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideCoroutineScope());
  }

  public static final class InstanceHolder {
    public static final SdkModule_ProvideCoroutineScopeFactory INSTANCE = new SdkModule_ProvideCoroutineScopeFactory();
  }
}
