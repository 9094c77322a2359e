package com.talsatra.common.communication.enums;

/**
 * The modules an organization enabled for its users.
 */
public enum AppModules {
    KNOWLEDGE,
    PROCEDURES,
    TICKETS,
    ASSETS,
    SPATIAL
}
