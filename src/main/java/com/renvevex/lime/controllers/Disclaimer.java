/*
 * Singleton NavigateOutside target with value-style identity. Every Disclaimer equals every other,
 * hashCode is a fixed constant, and toString returns the class's simple name.
 */
package com.renvevex.lime.controllers;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class Disclaimer implements NavigateOutside {

    @NotNull
    public static final Disclaimer INSTANCE = new Disclaimer();
    /**
     * The private constructor keeps INSTANCE as the only instance created through normal code.
     */
    private Disclaimer(){}

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) return true;
        if(!(other instanceof Disclaimer)) return false;
        return true;
    }

    public final static int $stable = 0;
    @Override
    public int hashCode() {
        return 937007647;
    }
    @NotNull
    @Override
    public String toString() {
        return "Disclaimer";
    }
}
