package com.talsatra.common.bus.events.user;

/**
 * Posted when another user logged in; the knowledge database then switches to that user's file.
 */
public class UserSwitchEvent {
}
