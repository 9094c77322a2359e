/*
 * Puts AiChatBoxViewModel into the ViewModel map, keyed by its class.
 */
package com.renvevex.lime.hlsdk.message.di.ai;

import androidx.lifecycle.ViewModel;

import com.renvevex.lime.hlsdk.di.ViewModelKey;
import com.renvevex.lime.hlsdk.message.ai.AiChatBoxViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public interface AiMessageBindingModule {
    /**
     * Delegates to the existing AiChatBoxViewModel binding instead of constructing one.
     */
    @Binds
    @IntoMap
    @ViewModelKey(AiChatBoxViewModel.class)
    @NotNull
    ViewModel bindViewModel(@NotNull AiChatBoxViewModel viewModel);
}
