/*
 * Session event for a video request that holds nullable HLVideoEntryInfo. The two-argument
 * constructor also forwards a nullable error, and both constructors rely entirely on
 * HLSessionEvent.
 */
package com.renvevex.lime.hlsdk.client.events;

import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;

import org.jetbrains.annotations.Nullable;

public final class OnSessionVideoRequestedBallyhooEvent extends HLSessionEvent {
    public OnSessionVideoRequestedBallyhooEvent(@Nullable HLVideoEntryInfo sessionInfo) {
        super(sessionInfo);
    }

    public OnSessionVideoRequestedBallyhooEvent(@Nullable HLVideoEntryInfo sessionInfo, @Nullable Throwable error) {
        super(sessionInfo, error);
    }
}
