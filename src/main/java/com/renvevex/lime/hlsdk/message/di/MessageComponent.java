/*
 * Dagger subcomponent in GssChatScope that combines the ViewModel binding module and
 * GssMessageModule. Its factory binds a GssChatScopeData instance into the graph, and inject fills
 * ChatBoxFragment's injected members.
 */
package com.renvevex.lime.hlsdk.message.di;

import com.renvevex.lime.hlsdk.di.GssChatScope;
import com.renvevex.lime.hlsdk.message.gss.ChatBoxFragment;

import dagger.BindsInstance;
import dagger.Subcomponent;

import org.jetbrains.annotations.NotNull;

@Subcomponent(modules = {GssMessageBindingModule.class, GssMessageModule.class})
@GssChatScope
public interface MessageComponent {

    @Subcomponent.Factory
    public interface Factory {
        @NotNull
        MessageComponent create(
                @BindsInstance @NotNull GssChatScopeData scopeData
        );
    }

    void inject(@NotNull ChatBoxFragment fragment);
}
