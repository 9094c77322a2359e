/*
 * Event for a phone change with a bare constructor and one that forwards a nullable error to
 * SuccessOrErrorEvent.
 */
package com.renvevex.lime.hlsdk.client.events;

import com.renvevex.lime.hlsdk.events.SuccessOrErrorEvent;

import org.jetbrains.annotations.Nullable;

public final class PhoneChangedEvent extends SuccessOrErrorEvent {

    public PhoneChangedEvent() {
        super();
    }

    public PhoneChangedEvent(@Nullable Throwable error) {
        super(error);
    }
}
