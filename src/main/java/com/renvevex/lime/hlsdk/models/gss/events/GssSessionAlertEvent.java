/*
 * Wraps one optional message string, set once at construction and readable through the field or
 * getter.
 */
package com.renvevex.lime.hlsdk.models.gss.events;

import org.jetbrains.annotations.Nullable;

public final class GssSessionAlertEvent {
    @Nullable
    public final String message;

    public GssSessionAlertEvent(@Nullable String message) {
        this.message = message;
    }

    @Nullable
    public final String getMessage() {
        return message;
    }
}
