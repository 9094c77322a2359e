/*
 * Single shared NavigateOutside value: the private constructor leaves INSTANCE as the only object.
 * equals compares by type, and hashCode returns a constant, so equal values always hash the same.
 * toString returns a fixed name.
 */
package com.renvevex.lime.controllers;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class WelcomeActivity implements NavigateOutside {

    public static final int $stable = 0;

    @NotNull
    public static final WelcomeActivity INSTANCE = new WelcomeActivity();

    private WelcomeActivity() {
    }

    @NotNull
    public String toString() {
        return "WelcomeActivity";
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        } else {
            return obj instanceof WelcomeActivity;
        }
    }

    public int hashCode() {
        return 187661965;
    }
}
