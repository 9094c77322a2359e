/*
 * Supplies the AI chat LoadMessageRepository by collecting four dependencies and passing them to
 * AiMessageModule.provideAiLoadMessageRepository: a network data source, a resource repository, a
 * GssMessageMapper and an internal message deserializer. Its AiChatScope matches
 * AiMessageComponent, which lists AiMessageModule, so this binding belongs to that subcomponent
 * rather than to the SdkScope level of the mapper factories. A null result from the module method
 * is rejected.
 */
package com.renvevex.lime.hlsdk.message.di.ai;

import com.renvevex.lime.hlsdk.message.LoadMessageRepository;
import com.renvevex.lime.hlsdk.message.ResourceRepository;
import com.renvevex.lime.hlsdk.message.ai.data.AiChatNetworkDataSource;
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiInternalMessageDeserializer;
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The AiChat and Gss qualifiers both appear on this binding or its inputs, so matching qualified
 * bindings must exist in the graph for it to resolve.
 */
@ScopeMetadata("com.renvevex.lime.hlsdk.di.AiChatScope")
@QualifierMetadata({
        "com.renvevex.lime.hlsdk.di.AiChat",
        "com.renvevex.lime.hlsdk.di.Gss"
})
@DaggerGenerated
public final class AiMessageModule_ProvideAiLoadMessageRepositoryFactory implements Factory<LoadMessageRepository> {
    private final Provider<AiChatNetworkDataSource> networkDataSourceProvider;

    private final Provider<ResourceRepository> resourceRepositoryProvider;

    private final Provider<GssMessageMapper> aiMessageMapperProvider;

    private final Provider<AiInternalMessageDeserializer> aiInternalMessageDeserializerProvider;

    public AiMessageModule_ProvideAiLoadMessageRepositoryFactory(
            Provider<AiChatNetworkDataSource> networkDataSourceProvider,
            Provider<ResourceRepository> resourceRepositoryProvider,
            Provider<GssMessageMapper> aiMessageMapperProvider,
            Provider<AiInternalMessageDeserializer> aiInternalMessageDeserializerProvider) {
        this.networkDataSourceProvider = networkDataSourceProvider;
        this.resourceRepositoryProvider = resourceRepositoryProvider;
        this.aiMessageMapperProvider = aiMessageMapperProvider;
        this.aiInternalMessageDeserializerProvider = aiInternalMessageDeserializerProvider;
    }

    // Java evaluates the arguments left to right, so the providers are queried in the order
    // network, resource, mapper, deserializer. If one throws, the later ones are not called, and
    // each successful call creates a new repository here.
    @Override
    public LoadMessageRepository get() {
        return provideAiLoadMessageRepository(networkDataSourceProvider.get(), resourceRepositoryProvider.get(), aiMessageMapperProvider.get(), aiInternalMessageDeserializerProvider.get());
    }

    public static AiMessageModule_ProvideAiLoadMessageRepositoryFactory create(
            Provider<AiChatNetworkDataSource> networkDataSourceProvider,
            Provider<ResourceRepository> resourceRepositoryProvider,
            Provider<GssMessageMapper> aiMessageMapperProvider,
            Provider<AiInternalMessageDeserializer> aiInternalMessageDeserializerProvider) {
        return new AiMessageModule_ProvideAiLoadMessageRepositoryFactory(networkDataSourceProvider, resourceRepositoryProvider, aiMessageMapperProvider, aiInternalMessageDeserializerProvider);
    }

    // Static so that a caller already holding the four objects can build the repository directly.
    // A null result still raises NullPointerException.
    public static LoadMessageRepository provideAiLoadMessageRepository(
            AiChatNetworkDataSource networkDataSource, ResourceRepository resourceRepository,
            GssMessageMapper aiMessageMapper,
            AiInternalMessageDeserializer aiInternalMessageDeserializer) {
        return Preconditions.checkNotNullFromProvides(AiMessageModule.provideAiLoadMessageRepository(networkDataSource, resourceRepository, aiMessageMapper, aiInternalMessageDeserializer));
    }
}
