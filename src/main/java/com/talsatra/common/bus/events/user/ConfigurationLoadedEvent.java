package com.talsatra.common.bus.events.user;

/**
 * Posted when the organization configuration was loaded.
 */
public class ConfigurationLoadedEvent {
}
