/*
 * Carries no data, so only its type identifies the event.
 */
package com.renvevex.lime.hlsdk.client.events;

public final class RecentCallsRefreshedEvent {
}
