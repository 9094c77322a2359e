/*
 * Creates GaldrChatDataSourceImpl instances by passing a GaldrChatManagerFacade to its
 * constructor.
 */
package com.renvevex.lime.hlsdk.message.galdr;

import com.renvevex.lime.hlsdk.models.galdr.GaldrChatManagerFacade;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Empty scope metadata marks this binding as unscoped. get() constructs a new
 * GaldrChatDataSourceImpl on every call, reading the facade from its provider at that moment.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GaldrChatDataSourceImpl_Factory implements Factory<GaldrChatDataSourceImpl> {
    private final Provider<GaldrChatManagerFacade> galdrChatManagerFacadeProvider;

    public GaldrChatDataSourceImpl_Factory(
            Provider<GaldrChatManagerFacade> galdrChatManagerFacadeProvider) {
        this.galdrChatManagerFacadeProvider = galdrChatManagerFacadeProvider;
    }

    @Override
    public GaldrChatDataSourceImpl get() {
        return newInstance(galdrChatManagerFacadeProvider.get());
    }

    public static GaldrChatDataSourceImpl_Factory create(
            Provider<GaldrChatManagerFacade> galdrChatManagerFacadeProvider) {
        return new GaldrChatDataSourceImpl_Factory(galdrChatManagerFacadeProvider);
    }

    /**
     * Static entry point that builds an instance from a facade already in hand, bypassing the
     * provider.
     */
    public static GaldrChatDataSourceImpl newInstance(
            GaldrChatManagerFacade galdrChatManagerFacade) {
        return new GaldrChatDataSourceImpl(galdrChatManagerFacade);
    }
}
