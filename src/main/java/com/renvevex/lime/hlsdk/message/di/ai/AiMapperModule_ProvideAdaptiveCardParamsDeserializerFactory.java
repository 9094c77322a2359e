/*
 * Supplies an AdaptiveCardParamsDeserializer by reading a Gson from its provider and passing it to
 * AiMapperModule.provideAdaptiveCardParamsDeserializer, which rejects a null result. The qualifier
 * list is empty, so the Gson used here is the unqualified Gson binding, not the AiChat one.
 */
package com.renvevex.lime.hlsdk.message.di.ai;

import com.google.gson.Gson;
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AdaptiveCardParamsDeserializer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata
@DaggerGenerated
public final class AiMapperModule_ProvideAdaptiveCardParamsDeserializerFactory implements Factory<AdaptiveCardParamsDeserializer> {
    private final Provider<Gson> gsonProvider;

    public AiMapperModule_ProvideAdaptiveCardParamsDeserializerFactory(Provider<Gson> gsonProvider) {
        this.gsonProvider = gsonProvider;
    }

    /**
     * Fetches the Gson only when called and runs the module method on every call. This class keeps
     * no instance between calls.
     */
    @Override
    public AdaptiveCardParamsDeserializer get() {
        return provideAdaptiveCardParamsDeserializer(gsonProvider.get());
    }

    public static AiMapperModule_ProvideAdaptiveCardParamsDeserializerFactory create(
            Provider<Gson> gsonProvider) {
        return new AiMapperModule_ProvideAdaptiveCardParamsDeserializerFactory(gsonProvider);
    }

    /**
     * Throws NullPointerException if the module method returns null, so injectors never receive a
     * null deserializer.
     */
    public static AdaptiveCardParamsDeserializer provideAdaptiveCardParamsDeserializer(Gson gson) {
        return Preconditions.checkNotNullFromProvides(AiMapperModule.provideAdaptiveCardParamsDeserializer(gson));
    }
}
