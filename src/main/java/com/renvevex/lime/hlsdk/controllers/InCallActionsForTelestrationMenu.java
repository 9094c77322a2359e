package com.renvevex.lime.hlsdk.controllers;

/**
 * What the call screen can do to the open telestration menu.
 */
public interface InCallActionsForTelestrationMenu {
    void closeCurrent();
}
