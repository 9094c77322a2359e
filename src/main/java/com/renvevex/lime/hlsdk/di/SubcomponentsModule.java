/*
 * Registers MessageComponent as a subcomponent of any component that includes this module. It
 * declares no bindings itself.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.message.di.MessageComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module(subcomponents = {
        MessageComponent.class
})
public final class SubcomponentsModule {
    @NotNull
    public static final SubcomponentsModule INSTANCE = new SubcomponentsModule();
}
