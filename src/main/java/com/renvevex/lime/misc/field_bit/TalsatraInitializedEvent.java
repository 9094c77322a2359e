/*
 * Empty marker class whose only member is the Compose stability constant.
 */
package com.renvevex.lime.misc.field_bit;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class TalsatraInitializedEvent {

    public static final int $stable = 0;

}
