package com.talsatra.common.bus.events.common;

/**
 * Posted when an operation needs the network and there is none.
 */
public class NetworkUnavailableEvent {
}
