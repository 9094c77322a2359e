/*
 * Event for a title change with a bare constructor and one that hands a nullable error to
 * SuccessOrErrorEvent.
 */
package com.renvevex.lime.hlsdk.client.events;

import com.renvevex.lime.hlsdk.events.SuccessOrErrorEvent;

import org.jetbrains.annotations.Nullable;

public final class TitleChangedEvent extends SuccessOrErrorEvent {

    public TitleChangedEvent() {
        super();
    }

    public TitleChangedEvent(@Nullable Throwable error) {
        super(error);
    }
}
