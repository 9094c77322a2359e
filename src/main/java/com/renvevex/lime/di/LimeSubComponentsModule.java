/*
 * Declares SessionMessageComponent as a subcomponent of any component that installs this module,
 * which lets AppComponent return its Factory.
 */
package com.renvevex.lime.di;

import androidx.compose.runtime.internal.StabilityInferred;

import com.renvevex.lime.message.di.SessionMessageComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module(
        subcomponents = {
                SessionMessageComponent.class
        }
)
@StabilityInferred(parameters = 1)
public final class LimeSubComponentsModule {

    public static final int $stable = 0;
    @NotNull
    public static final LimeSubComponentsModule INSTANCE = new LimeSubComponentsModule();

    // Private, so INSTANCE stays the only instance.
    private LimeSubComponentsModule() {
        // Private constructor
    }

}
