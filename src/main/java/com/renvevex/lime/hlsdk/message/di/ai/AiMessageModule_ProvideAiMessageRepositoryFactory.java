/*
 * Supplies the AiChat-qualified SendMessageRepository from an AiChatNetworkDataSource through
 * AiMessageModule.provideAiMessageRepository, in AiChatScope.
 * AiMessageModule_ProvideAiLoadMessageRepositoryFactory also depends on AiChatNetworkDataSource,
 * so sending and loading draw on the same data-source type.
 */
package com.renvevex.lime.hlsdk.message.di.ai;

import com.renvevex.lime.hlsdk.message.SendMessageRepository;
import com.renvevex.lime.hlsdk.message.ai.data.AiChatNetworkDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.AiChatScope")
@QualifierMetadata("com.renvevex.lime.hlsdk.di.AiChat")
@DaggerGenerated
public final class AiMessageModule_ProvideAiMessageRepositoryFactory implements Factory<SendMessageRepository> {
    private final Provider<AiChatNetworkDataSource> networkDataSourceProvider;

    public AiMessageModule_ProvideAiMessageRepositoryFactory(
            Provider<AiChatNetworkDataSource> networkDataSourceProvider) {
        this.networkDataSourceProvider = networkDataSourceProvider;
    }

    /**
     * Reads the data source only when asked and calls the module method every time, so this class
     * holds no repository between calls.
     */
    @Override
    public SendMessageRepository get() {
        return provideAiMessageRepository(networkDataSourceProvider.get());
    }

    public static AiMessageModule_ProvideAiMessageRepositoryFactory create(
            Provider<AiChatNetworkDataSource> networkDataSourceProvider) {
        return new AiMessageModule_ProvideAiMessageRepositoryFactory(networkDataSourceProvider);
    }

    /**
     * A null repository from the module method ends in NullPointerException here.
     */
    public static SendMessageRepository provideAiMessageRepository(
            AiChatNetworkDataSource networkDataSource) {
        return Preconditions.checkNotNullFromProvides(AiMessageModule.provideAiMessageRepository(networkDataSource));
    }
}
