/*
 * Dismissible owner offering camera names, the active camera and selection by index.
 */
package com.renvevex.lime.hlsdk.controllers;

import org.jetbrains.annotations.NotNull;

public interface MergeDialogOwner extends Dismissible {
    @NotNull String[] getCameraArray();
    int getActiveCamera();
    void chooseCamera(int which);
}
