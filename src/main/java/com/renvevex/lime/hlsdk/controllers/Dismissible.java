package com.renvevex.lime.hlsdk.controllers;

/**
 * Told when an in-call dialog or menu it owns is dismissed.
 */
public interface Dismissible {
    void onDismiss();
}
