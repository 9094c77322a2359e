/*
 * Event for a location change that takes either no argument or a nullable Throwable, which it
 * forwards to SuccessOrErrorEvent.
 */
package com.renvevex.lime.hlsdk.client.events;

import com.renvevex.lime.hlsdk.events.SuccessOrErrorEvent;

import org.jetbrains.annotations.Nullable;

public final class LocationChangedEvent extends SuccessOrErrorEvent {

    public LocationChangedEvent() {
        super();
    }

    public LocationChangedEvent(@Nullable Throwable error) {
        super(error);
    }
}
