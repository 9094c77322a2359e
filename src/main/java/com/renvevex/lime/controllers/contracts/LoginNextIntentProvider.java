/*
 * Supplies an optional Android Intent exposed as the login intent; it may be null.
 */
package com.renvevex.lime.controllers.contracts;

import android.content.Intent;

import org.jetbrains.annotations.Nullable;

public interface LoginNextIntentProvider {
    @Nullable
    Intent getLoginIntent();
}
