/*
 * Session event carrying a video entry info and a CallEndReason.
 * HLGaldrClientState.leaveVideoSession accepts it, or null, and its base version moves the client
 * to NO_ACTIVE_SESSION.
 */
package com.renvevex.lime.hlsdk.models.galdr.events;

import com.renvevex.lime.hlsdk.client.events.HLSessionEvent;
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;
import com.renvevex.lime.hlsdk.models.gss.CallEndReason;

public class LeaveVideoSessionEvent extends HLSessionEvent {
    public final CallEndReason reason;

    public LeaveVideoSessionEvent(HLVideoEntryInfo galdrCallEntryInfo, CallEndReason reason) {
        super(galdrCallEntryInfo);
        this.reason = reason;
    }

    public CallEndReason getReason() {
        return reason;
    }
}
