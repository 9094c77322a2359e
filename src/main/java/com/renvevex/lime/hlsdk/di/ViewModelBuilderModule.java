/*
 * Binds ViewModelProvider.Factory to LimeViewModelFactory, so requests for the Android factory
 * receive that implementation.
 */
package com.renvevex.lime.hlsdk.di;

import androidx.lifecycle.ViewModelProvider;

import dagger.Binds;

@dagger.Module
public abstract class ViewModelBuilderModule {

    @Binds
    public abstract ViewModelProvider.Factory bindViewModelFactory(LimeViewModelFactory implementation);
}
