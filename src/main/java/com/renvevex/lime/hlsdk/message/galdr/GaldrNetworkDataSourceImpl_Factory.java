/*
 * Builds GaldrNetworkDataSourceImpl from an HLNetworkFacade taken from its provider.
 */
package com.renvevex.lime.hlsdk.message.galdr;

import com.renvevex.lime.hlsdk.client.HLNetworkFacade;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * No scope is recorded, and get() constructs a new GaldrNetworkDataSourceImpl on every call,
 * fetching the facade from its provider at that moment.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GaldrNetworkDataSourceImpl_Factory implements Factory<GaldrNetworkDataSourceImpl> {
    private final Provider<HLNetworkFacade> hlNetworkFacadeProvider;

    public GaldrNetworkDataSourceImpl_Factory(
            Provider<HLNetworkFacade> hlNetworkFacadeProvider) {
        this.hlNetworkFacadeProvider = hlNetworkFacadeProvider;
    }

    @Override
    public GaldrNetworkDataSourceImpl get() {
        return newInstance(hlNetworkFacadeProvider.get());
    }

    public static GaldrNetworkDataSourceImpl_Factory create(
            Provider<HLNetworkFacade> hlNetworkFacadeProvider) {
        return new GaldrNetworkDataSourceImpl_Factory(hlNetworkFacadeProvider);
    }

    /**
     * Constructs an instance directly from a facade without going through any provider. Unlike the
     * module-method factories, it applies no null check.
     */
    public static GaldrNetworkDataSourceImpl newInstance(HLNetworkFacade hlNetworkFacade) {
        return new GaldrNetworkDataSourceImpl(hlNetworkFacade);
    }
}
