package com.talsatra.common.bus.events.user;

/**
 * Posted when the call service authenticated the user.
 */
public class HLUserAuthenticatedEvent {
}
