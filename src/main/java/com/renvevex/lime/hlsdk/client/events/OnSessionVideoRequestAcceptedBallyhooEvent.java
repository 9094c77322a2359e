/*
 * Session event for an accepted video request that carries nullable HLVideoEntryInfo and, through
 * its second constructor, a nullable error. Both arguments go unchanged to HLSessionEvent.
 */
package com.renvevex.lime.hlsdk.client.events;

import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;

import org.jetbrains.annotations.Nullable;

public final class OnSessionVideoRequestAcceptedBallyhooEvent extends HLSessionEvent {
    public OnSessionVideoRequestAcceptedBallyhooEvent(@Nullable HLVideoEntryInfo sessionInfo) {
        super(sessionInfo);
    }

    public OnSessionVideoRequestAcceptedBallyhooEvent( @Nullable HLVideoEntryInfo sessionInfo, @Nullable Throwable error) {
        super(sessionInfo, error);
    }
}
