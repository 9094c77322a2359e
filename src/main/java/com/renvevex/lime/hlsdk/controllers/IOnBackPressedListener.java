package com.renvevex.lime.hlsdk.controllers;

/**
 * A fragment that handles the back button itself; returns true when it consumed the press.
 */
public interface IOnBackPressedListener {
    boolean onBackPressed();
}
