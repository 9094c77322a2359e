/*
 * Holds two private constants: a float tolerance of 0.0001 and the default zoom button label
 * "1.0x".
 */
package com.renvevex.lime.hlsdk.controllers.state;

import org.jetbrains.annotations.NotNull;

public final class OnScreenStateProcessorKt {
    private static final float FLOAT_EQUAL_DELTA = 1.0E-4f;

    @NotNull
    private static final String ZOOM_BUTTON_DEFAULT_TEXT = "1.0x";
}
