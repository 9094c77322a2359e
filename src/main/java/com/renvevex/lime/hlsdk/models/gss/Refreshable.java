/*
 * Single-method contract for objects that can be told to refresh.
 */
package com.renvevex.lime.hlsdk.models.gss;

/**
 * Refresh interface
 */
public interface Refreshable {
    void refresh();
}
