package com.talsatra.common.bus.events.call;

/**
 * Posted when a call ended.
 */
public class HLCallEndedEvent {
}
