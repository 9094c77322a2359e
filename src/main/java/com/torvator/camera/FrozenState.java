package com.torvator.camera;

/**
 * Where a camera is in freezing its image: a freeze goes NOT_FROZEN, FREEZING, FROZEN.
 */
public enum FrozenState {
    NOT_FROZEN,
    FREEZING,
    FROZEN
}
