package com.talsatra.common.enums;

/**
 * A side of a rectangle: left, top, right, bottom (e.g. the edge an anchor drag resizes).
 */
public enum Direction {
    L,
    T,
    R,
    B
}
