/*
 * Produces the Gson marked with the AiChat qualifier, built by
 * AiMapperModule.provideGsonForAiMessageMapper around an AiChatMessageDeserializer. It ends the
 * mapper chain: the unqualified Gson feeds the card-params deserializer, that feeds the message
 * deserializer, and the message deserializer feeds this qualified Gson.
 */
package com.renvevex.lime.hlsdk.message.di.ai;

import com.google.gson.Gson;
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiChatMessageDeserializer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The AiChat qualifier keeps this Gson a separate binding from the unqualified Gson that
 * AiMapperModule_ProvideAdaptiveCardParamsDeserializerFactory consumes, so a request for one never
 * resolves to the other.
 */
@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata("com.renvevex.lime.hlsdk.di.AiChat")
@DaggerGenerated
public final class AiMapperModule_ProvideGsonForAiMessageMapperFactory implements Factory<Gson> {
    private final Provider<AiChatMessageDeserializer> aiChatMessageDeserializerProvider;

    public AiMapperModule_ProvideGsonForAiMessageMapperFactory(
            Provider<AiChatMessageDeserializer> aiChatMessageDeserializerProvider) {
        this.aiChatMessageDeserializerProvider = aiChatMessageDeserializerProvider;
    }

    @Override
    public Gson get() {
        return provideGsonForAiMessageMapper(aiChatMessageDeserializerProvider.get());
    }

    public static AiMapperModule_ProvideGsonForAiMessageMapperFactory create(
            Provider<AiChatMessageDeserializer> aiChatMessageDeserializerProvider) {
        return new AiMapperModule_ProvideGsonForAiMessageMapperFactory(aiChatMessageDeserializerProvider);
    }

    public static Gson provideGsonForAiMessageMapper(
            AiChatMessageDeserializer aiChatMessageDeserializer) {
        return Preconditions.checkNotNullFromProvides(AiMapperModule.provideGsonForAiMessageMapper(aiChatMessageDeserializer));
    }
}
