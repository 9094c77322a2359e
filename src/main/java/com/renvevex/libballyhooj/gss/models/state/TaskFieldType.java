package com.renvevex.libballyhooj.gss.models.state;

/**
 * What the task field (the shared view of the call) shows, as updateTaskFieldType derives it.
 */
public enum TaskFieldType {
    NONE,
    LIVE,
    FROZEN,
    GHOP,
    GHOD_NAVIGATION,
    GHOD_MARKUP,
    SCREEN_SHARING
}
