/*
 * Carries no fields, so listeners react to its type alone.
 */
package com.renvevex.lime.hlsdk.models.gss.events;

public final class CallReadyEvent {
}
