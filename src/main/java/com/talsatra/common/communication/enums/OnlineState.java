package com.talsatra.common.communication.enums;

/**
 * Whether a user is online.
 */
public enum OnlineState {
    ONLINE,
    OFFLINE
}
