/*
 * Singleton NavigateOutside target with value-style identity. Every GooglePlayMarket equals every
 * other, hashCode is a fixed constant, and toString returns its name.
 */
package com.renvevex.lime.controllers;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class GooglePlayMarket implements NavigateOutside{

    @NotNull
    public static final GooglePlayMarket INSTANCE = new GooglePlayMarket();

    /**
     * The private constructor keeps INSTANCE as the only instance created through normal code.
     */
    private GooglePlayMarket(){};

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) return true;
        if(!(other instanceof GooglePlayMarket)) return false;
        return true;
    }

    public final static int $stable = 0;
    @Override
    public int hashCode() {
        return 1256787245;
    }

    @NotNull
    @Override
    public String toString() {
        return "GooglePlayMarket";
    }
}
