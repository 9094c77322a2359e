package com.renvevex.lime.hlsdk.models.galdr.state;

import androidx.annotation.Nullable;

import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestAcceptedBallyhooEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.LeaveVideoSessionEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestAcceptedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The video call runs. Leaving it leaves the Galdr session; further requests from others are
 * declined as busy by the base check.
 */
public class ReadyForVideo extends HLGaldrClientState {

    @Override
    public void leaveVideoSession(@Nullable LeaveVideoSessionEvent event) {
        HLVideoEntryInfo entryInfo = client.getActiveGaldrCallEntryInfo();
        super.leaveVideoSession(event);
        if (event != null && entryInfo != null) {
            client.leaveSession(entryInfo.getSessionToken());
        }
    }

    /**
     * Another invitee of the running call answered.
     */
    @Override
    public void onSessionVideoRequestAccepted(SessionVideoRequestAcceptedEvent event) {
        super.onSessionVideoRequestAccepted(event);
        EventBus.getDefault().post(new OnSessionVideoRequestAcceptedBallyhooEvent(client.getActiveGaldrCallEntryInfo()));
    }

    @Override
    public void onVideoRequestReceived(HLVideoEntryInfo entryInfo) {
        super.onVideoRequestReceived(entryInfo);
        checkIncomingVideoRequest(entryInfo);
    }
}
