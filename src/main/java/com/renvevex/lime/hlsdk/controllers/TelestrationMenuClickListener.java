/*
 * Callbacks from a dismissible telestration menu for choosing arrow, pen, pin or a colour, and for
 * dismissal.
 */
package com.renvevex.lime.hlsdk.controllers;

import com.renvevex.lime.hlsdk.views.TelestrationColor;

import org.jetbrains.annotations.NotNull;

public interface TelestrationMenuClickListener extends Dismissible {
    void onArrowSelected();
    void onPenSelected();
    void onPinSelected();
    void onColorSelected(@NotNull TelestrationColor color);
    void onTelestrationMenuDismissed();

}
