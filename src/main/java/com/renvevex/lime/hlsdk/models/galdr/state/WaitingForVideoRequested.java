package com.renvevex.lime.hlsdk.models.galdr.state;

import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestDeclinedBallyhooEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.CancelVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestDeclinedEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * State held after a video request is sent and before its answer arrives.
 */
public class WaitingForVideoRequested extends WaitingForResponse {

    // when cancelVideoRequest is called while waiting for video request confirmation.
    @Override
    public void cancelVideoRequest(CancelVideoRequestEvent event) {
        super.cancelVideoRequest(event);
        // The server-side cancel is sent only when entry info is present. The state change and the
        // event happen either way, so the client leaves this state regardless.
        if(event.galdrVideoEntryInfo != null) {
            client.cancelVideoSessionRequest(
                    event.galdrVideoEntryInfo.getSessionToken(),
                    event.galdrVideoEntryInfo.getGaldrRequestArray().getRequestIds());
        }
        // The state is set before posting, so event subscribers already see NO_ACTIVE_SESSION.
        client.setClientState(HLGaldrClientState.States.NO_ACTIVE_SESSION.getState());
        EventBus.getDefault().post(new OnSessionVideoRequestCanceledBallyhooEvent(event));
    }

    @Override
    public void onSessionVideoRequestDeclined(SessionVideoRequestDeclinedEvent event) {
        Timber.d(">>>>>>> " + this.getClass().getSimpleName() + ": onSessionVideoRequestDeclined");
        // A decline is handled only with no active session, otherwise it is ignored. The posted
        // event therefore always carries null entry info.
        if (client.getActiveGaldrCallEntryInfo() == null) {
            EventBus.getDefault().post(
                    new OnSessionVideoRequestDeclinedBallyhooEvent(
                            client.getActiveGaldrCallEntryInfo(),
                            event.getReason(),
                            event.getMessage()));
            client.setClientState(HLGaldrClientState.States.NO_ACTIVE_SESSION.getState());
        }
    }
}
