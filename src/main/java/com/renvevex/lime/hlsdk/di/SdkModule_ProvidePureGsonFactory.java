/*
 * Supplies the Gson from SdkModule.providePureGson() to the dependency graph, rejecting a null
 * result through checkNotNullFromProvides. get() and the static method share that one path.
 */
package com.renvevex.lime.hlsdk.di;

import com.google.gson.Gson;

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
public final class SdkModule_ProvidePureGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return providePureGson();
  }

  public static SdkModule_ProvidePureGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson providePureGson() {
    return Preconditions.checkNotNullFromProvides(SdkModule.providePureGson());
  }

  // Holding INSTANCE in a nested class defers building the stateless factory until create() first
  // touches InstanceHolder.
  public static final class InstanceHolder {
    public static final SdkModule_ProvidePureGsonFactory INSTANCE = new SdkModule_ProvidePureGsonFactory();
  }
}
