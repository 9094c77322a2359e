package com.renvevex.lime.hlsdk.controllers;

/**
 * Receives the choice made in the hang-up dialog.
 */
public interface HangupListener extends Dismissible {
    void onCancelEndCall();

    void onLeaveCall();

    void onExitCall();

    void onEndCallForAll();
}
