package com.talsatra.common.entities.tools.logic;

/**
 * Who a logic procedure is published to.
 */
public enum ProcedurePublishType {
    PRIVATE,
    ORGANIZATION,
    PUBLIC
}
