package com.renvevex.lime.hlsdk.models.galdr.events;

/**
 * Posted after the current user's permissions were stored anew.
 */
public class UserPermissionsUpdatedEvent {
}
