/*
 * Builds the @AiChat GssMessageMapper from a graph-supplied Gson via
 * SdkModule.provideAiMessageMapper. The qualifier keeps it apart from the argument-free @Gss
 * mapper binding. Unlike the no-input factories, create makes a new factory on each call because
 * it carries the Gson provider.
 */
package com.renvevex.lime.hlsdk.di;

import com.google.gson.Gson;
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper;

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
public final class SdkModule_ProvideAiMessageMapperFactory implements Factory<GssMessageMapper> {
  public final Provider<Gson> gsonProvider;

  public SdkModule_ProvideAiMessageMapperFactory(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GssMessageMapper get() {
    // Reads the Gson provider again on each call; the factory holds no mapper between calls.
    return provideAiMessageMapper(gsonProvider.get());
  }

  public static SdkModule_ProvideAiMessageMapperFactory create(Provider<Gson> gsonProvider) {
    return new SdkModule_ProvideAiMessageMapperFactory(gsonProvider);
  }

  // Throws NullPointerException if the module returns null for this Gson.
  public static GssMessageMapper provideAiMessageMapper(Gson gson) {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideAiMessageMapper(gson));
  }
}
