package com.talsatra.common.entities.enums;

/**
 * Publication state of a cosmic space, scene or trigger.
 */
public enum EntityStatus {
    DRAFT,
    PUBLISHED,
    ARCHIVED
}
