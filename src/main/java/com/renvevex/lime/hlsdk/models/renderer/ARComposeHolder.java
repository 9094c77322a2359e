package com.renvevex.lime.hlsdk.models.renderer;

/**
 * Composes AR telestrations over the receiver's video into the AR ring.
 */
public interface ARComposeHolder {
    void composeAR();

    void resetARComposer();

    void setupARComposer();

    void tearDownARComposer();
}
