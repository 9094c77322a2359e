/*
 * Supplies an AiChatMessageDeserializer built by AiMapperModule.provideAiChatMessageDeserializer.
 * Its input is an AdaptiveCardParamsDeserializer, the type that
 * AiMapperModule_ProvideAdaptiveCardParamsDeserializerFactory supplies, so this binding is the
 * middle step of the mapper chain.
 */
package com.renvevex.lime.hlsdk.message.di.ai;

import com.renvevex.lime.hlsdk.message.ai.data.mapper.AdaptiveCardParamsDeserializer;
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiChatMessageDeserializer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata
@DaggerGenerated
public final class AiMapperModule_ProvideAiChatMessageDeserializerFactory implements Factory<AiChatMessageDeserializer> {
    private final Provider<AdaptiveCardParamsDeserializer> adaptiveCardParamsDeserializerProvider;

    public AiMapperModule_ProvideAiChatMessageDeserializerFactory(
            Provider<AdaptiveCardParamsDeserializer> adaptiveCardParamsDeserializerProvider) {
        this.adaptiveCardParamsDeserializerProvider = adaptiveCardParamsDeserializerProvider;
    }

    /**
     * Resolves the card-params deserializer only when get() runs, not when the factory is built.
     * Creating this factory therefore triggers no upstream work.
     */
    @Override
    public AiChatMessageDeserializer get() {
        return provideAiChatMessageDeserializer(adaptiveCardParamsDeserializerProvider.get());
    }

    public static AiMapperModule_ProvideAiChatMessageDeserializerFactory create(
            Provider<AdaptiveCardParamsDeserializer> adaptiveCardParamsDeserializerProvider) {
        return new AiMapperModule_ProvideAiChatMessageDeserializerFactory(adaptiveCardParamsDeserializerProvider);
    }

    /**
     * A null from the module method becomes a NullPointerException here rather than a null binding
     * handed to injectors.
     */
    public static AiChatMessageDeserializer provideAiChatMessageDeserializer(
            AdaptiveCardParamsDeserializer adaptiveCardParamsDeserializer) {
        return Preconditions.checkNotNullFromProvides(AiMapperModule.provideAiChatMessageDeserializer(adaptiveCardParamsDeserializer));
    }
}
