/*
 * Declares the AiChatScope subcomponent that injects AiChatBoxFragment, using AiMessageModule and
 * the ViewModel map entry from AiMessageBindingModule.
 */
package com.renvevex.lime.hlsdk.message.di.ai;

import com.renvevex.lime.hlsdk.di.AiChatScope;
import com.renvevex.lime.hlsdk.message.ai.AiChatBoxFragment;
import com.renvevex.lime.hlsdk.message.di.GssChatScopeData;

import dagger.BindsInstance;
import dagger.Subcomponent;

import org.jetbrains.annotations.NotNull;

@AiChatScope
@Subcomponent(
        modules = {
                AiMessageModule.class,
                AiMessageBindingModule.class
        }
)
public interface AiMessageComponent {

    void inject(@NotNull AiChatBoxFragment aiChatBoxFragment);

    @Subcomponent.Factory
    interface Factory {
        /**
         * The passed GssChatScopeData becomes injectable inside this subcomponent, and each create
         * call yields a new subcomponent instance.
         */
        @NotNull AiMessageComponent create(@BindsInstance @NotNull GssChatScopeData scopeData);
    }
}
