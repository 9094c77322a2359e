package com.renvevex.lime.hlsdk.controllers;

/**
 * A host that in-call fragments ask to go back, as the back button would.
 */
public interface BackPressListener {
    void onBackPressed();
}
