/*
 * Session event pairing a possibly null video entry info with a NoAnswerReason. The reason field
 * is not final, so it can be reassigned after construction, unlike the fields of the other events
 * here.
 */
package com.renvevex.lime.hlsdk.models.galdr.events;

import androidx.annotation.Nullable;

import com.renvevex.lime.hlsdk.client.events.HLSessionEvent;
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason;
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;

public class DeclineVideoRequestEvent extends HLSessionEvent {

    public NoAnswerReason reason;

    public DeclineVideoRequestEvent(@Nullable HLVideoEntryInfo entryInfo, NoAnswerReason reason) {
        super(entryInfo);
        this.reason = reason;
    }

    public NoAnswerReason getReason() {
        return reason;
    }
}
