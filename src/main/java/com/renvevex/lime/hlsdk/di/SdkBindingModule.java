/*
 * Adds InCallViewModel to a multibound map of ViewModel bindings keyed by its class, so code
 * holding that map can build the ViewModel by class lookup.
 */
package com.renvevex.lime.hlsdk.di;

import androidx.lifecycle.ViewModel;

import com.renvevex.lime.hlsdk.controllers.InCallViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public interface SdkBindingModule {
    @Binds
    @IntoMap
    @ViewModelKey(InCallViewModel.class)
    @NotNull
    ViewModel bindViewModel(@NotNull InCallViewModel inCallViewModel);
}
