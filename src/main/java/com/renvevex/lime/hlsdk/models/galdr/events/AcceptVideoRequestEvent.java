package com.renvevex.lime.hlsdk.models.galdr.events;

import androidx.annotation.Nullable;

import com.renvevex.lime.hlsdk.client.events.HLSessionEvent;
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;

/**
 * The user accepts the incoming video request of the given session.
 */
public class AcceptVideoRequestEvent extends HLSessionEvent {

    public AcceptVideoRequestEvent(@Nullable HLVideoEntryInfo entryInfo) {
        super(entryInfo);
    }
}
