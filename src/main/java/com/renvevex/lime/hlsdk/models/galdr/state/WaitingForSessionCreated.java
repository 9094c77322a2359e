package com.renvevex.lime.hlsdk.models.galdr.state;

import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.models.galdr.events.CancelVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.gss.CallEndReason;

import java.io.Serializable;

import timber.log.Timber;

/**
 * Unlike the base, this state never sends a decline for an incoming request. It only records an
 * intent.
 */
public class WaitingForSessionCreated extends WaitingForResponse {

    @Override
    public void cancelVideoRequest(CancelVideoRequestEvent event) {
        super.cancelVideoRequest(event);
        Timber.d(">>>>>>> " + this.getClass().getSimpleName() + ": cancelVideoRequest");
        // DIALER_ABORTED is recorded after the base cancel handling has run.
        client.setCallIntent(new CallIntent(CallEndReason.DIALER_ABORTED));
    }

    @Override
    public void onVideoRequestReceived(HLVideoEntryInfo galdrVideoEntryInfo) {
        Timber.d(">>>>>>> " + this.getClass().getSimpleName() + ": onVideoRequestReceived");
        // A request from another contact sets RECEIVER_DECLINED; the client's own requests are
        // ignored. The own id is read from HLClient.INSTANCE, not from client.
        Serializable contactId = "";
        if(galdrVideoEntryInfo != null)
            contactId = galdrVideoEntryInfo.getContactId();

        // not from self
        if (!contactId.equals(String.valueOf(HLClient.INSTANCE.getHlGaldrClient().getId()))) {
            client.setCallIntent(new CallIntent(CallEndReason.RECEIVER_DECLINED));
        }

    }
}
