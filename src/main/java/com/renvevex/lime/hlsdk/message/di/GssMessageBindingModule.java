/*
 * Dagger module that adds ChatBoxViewModel to the multibound ViewModel map under the key
 * ChatBoxViewModel.class, so a map-driven factory can create it by class.
 */
package com.renvevex.lime.hlsdk.message.di;

import androidx.lifecycle.ViewModel;

import com.renvevex.lime.hlsdk.di.ViewModelKey;
import com.renvevex.lime.hlsdk.message.gss.ChatBoxViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;

import org.jetbrains.annotations.NotNull;

@Module
public abstract class GssMessageBindingModule {

    @Binds
    @IntoMap
    @ViewModelKey(ChatBoxViewModel.class)
    @NotNull
    public abstract ViewModel bindViewModel(@NotNull ChatBoxViewModel chatBoxViewModel);
}
