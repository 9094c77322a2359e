/*
 * Session event that passes null session info to HLSessionEvent and supplies only the nullable
 * error.
 */
package com.renvevex.lime.hlsdk.client.events;

import org.jetbrains.annotations.Nullable;

public final class OnHelpSpaceSessionReceivedEvent extends HLSessionEvent {
    public OnHelpSpaceSessionReceivedEvent(@Nullable Throwable error) {
        super(null, error);
    }
}
