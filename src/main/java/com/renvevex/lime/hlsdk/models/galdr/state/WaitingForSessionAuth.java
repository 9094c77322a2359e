package com.renvevex.lime.hlsdk.models.galdr.state;

import com.renvevex.lime.hlsdk.models.galdr.events.CancelVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.gss.CallEndReason;

/**
 * The GSS session auth for the call is being fetched. A cancel now is only recorded and carried
 * out on the next state change.
 */
public class WaitingForSessionAuth extends WaitingForResponse {

    @Override
    public void cancelVideoRequest(CancelVideoRequestEvent event) {
        super.cancelVideoRequest(event);
        client.setCallIntent(new CallIntent(CallEndReason.DIALER_ABORTED));
    }
}
