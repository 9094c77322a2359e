/*
 * Subcomponent that injects an InCallService. Because it lists no modules and its Factory takes no
 * arguments, its bindings come from the parent component.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.services.InCallService;

import dagger.Subcomponent;

import org.jetbrains.annotations.NotNull;

@Subcomponent
@ServiceScope
public interface SdkServiceComponent {

    void inject(@NotNull InCallService inCallService);

    @Subcomponent.Factory
    interface Factory {
        @NotNull
        SdkServiceComponent create();
    }
}
