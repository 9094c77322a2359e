/*
 * Builds the @AiChat AiInternalMessageDeserializer. Each get pulls a Gson from the supplied
 * provider, hands it to SdkModule.provideAiInternalMessageDeserializer and fails fast on a null
 * result. Because the factory carries that provider, create returns a new factory on every call
 * instead of a shared one.
 */
package com.renvevex.lime.hlsdk.di;

import com.google.gson.Gson;
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiInternalMessageDeserializer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata("com.renvevex.lime.hlsdk.di.AiChat")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvideAiInternalMessageDeserializerFactory implements Factory<AiInternalMessageDeserializer> {
  public final Provider<Gson> gsonProvider;

  public SdkModule_ProvideAiInternalMessageDeserializerFactory(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AiInternalMessageDeserializer get() {
    // Gson is fetched on every call rather than stored, so the scoping of the Gson provider
    // decides whether deserializers share one Gson instance.
    return provideAiInternalMessageDeserializer(gsonProvider.get());
  }

  public static SdkModule_ProvideAiInternalMessageDeserializerFactory create(
      Provider<Gson> gsonProvider) {
    return new SdkModule_ProvideAiInternalMessageDeserializerFactory(gsonProvider);
  }

  public static AiInternalMessageDeserializer provideAiInternalMessageDeserializer(Gson gson) {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideAiInternalMessageDeserializer(gson));
  }
}
