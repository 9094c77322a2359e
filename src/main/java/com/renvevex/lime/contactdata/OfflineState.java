/*
 * Singleton ContactState that carries no data. The private constructor and static initializer make
 * INSTANCE the only instance, so this state can be compared by identity.
 */
package com.renvevex.lime.contactdata;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class OfflineState implements ContactState {
    public static final int $stable = 0;
    @NotNull
    public static final OfflineState INSTANCE;

    private OfflineState() {
    }

    static {
        OfflineState offlineState = new OfflineState();
        INSTANCE = offlineState;
    }
}
