/*
 * Carries no state or behaviour; only its type distinguishes its instances.
 */
package com.renvevex.lime.events;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class DetailsChangeEvent {

    public static final int $stable = 0;

}
