/*
 * Binds the in-call service to the shared HLClient and reacts to its callbacks and to EventBus
 * events during a call. onStartCommand registers the service as the client's delegate and tags
 * crash reports with the call id. onCreate and onDestroy pair the EventBus registration, and
 * onDestroy also detaches the delegate. Screen captures become JPEG call attachments, and the
 * knowledge-sharing and third-participant actions open activities. A successful video invite
 * starts one 60-second timer on mainThreadHandler that shows a no-answer toast; a newer invite,
 * another user joining, or destruction cancels it.
 */
package com.renvevex.lime.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity;
import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.bus.events.call.HLCallEndedEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.lime.R;
import com.renvevex.lime.controllers.SendInviteToCallActivity;
import com.renvevex.lime.hlsdk.client.HLCall;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.HLClientBase;
import com.renvevex.lime.hlsdk.events.AnalyticsEvent;
import com.renvevex.lime.hlsdk.events.VideoInviteResultEvent;
import com.renvevex.lime.hlsdk.models.HLPermissions;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestDeclinedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantAddedEvent;
import com.renvevex.lime.hlsdk.services.InCallService;
import com.renvevex.lime.misc.PictureManager;
import com.renvevex.lime.misc.field_bit.HLActiveSessionsHandler;
import com.renvevex.lime.models.HLAuthenticationHelper;
import com.renvevex.lime.models.analytics.VIPAnalytics;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * This is the customized InCallService for the app. This class provides the implementations of the base calss's listeners.
 */
public class HLInCallService extends InCallService {

    /**
     * Holds the last scheduled timeout runnable so cancelInvitationTimer can remove it from
     * mainThreadHandler. Each startInvitationTimer call replaces it.
     */
    private InvitationTimeOut invitationTimeOut;

    // Handler bound to the main thread, used for the invitation timeout.
    private final Handler mainThreadHandler;

    public HLInCallService() {
        super();
        // The no-argument Handler binds to the Looper of the thread that constructs the service,
        // so the timeout runnable runs on that thread.
        this.mainThreadHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HLClient hlClient = HLClient.INSTANCE;
        // Registering as delegate here routes the client's delegate callbacks to this instance
        // until onDestroy clears it.
        hlClient.setHLClientDelegate(this);
        String hlCallId = hlClient.getCallId();
        // A null call id is replaced by an empty string, so the crash key always holds a string;
        // onCallEnded resets it to empty as well.
        if (hlCallId == null) {
            hlCallId = "";
        }
        FirebaseCrashlytics.getInstance().setCustomKey("call_id", hlCallId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The guard keeps this subscriber from being registered twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");

        // Unregistering stops the @Subscribe handlers from firing on a destroyed service.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        HLClient.INSTANCE.clearHLClientDelegate();
        // Removes any pending no-answer toast so it cannot appear after the service is gone.
        cancelInvitationTimer();
    }

    @Override
    public void onCallEnded(@NonNull HLCall hlCall, @NonNull String endReason) {
        super.onCallEnded(hlCall, endReason);
        Timber.d("onCallEnded");

        // Clears the call id set in onStartCommand, then announces the end on FBEventBus before
        // telling the active-sessions handler.
        FirebaseCrashlytics.getInstance().setCustomKey("call_id", "");
        FBEventBus.getBus().post(new HLCallEndedEvent());

        HLActiveSessionsHandler.INSTANCE.onCallEnded();
    }

    @Override
    public void onScreenCaptured(@NonNull HLCall hlCall, @NonNull Bitmap bitmap) {
        Timber.d("onScreenCaptured");
        try {
            // Writes the bitmap to a JPEG file using the Galdr client's context. An IOException
            // anywhere in this block is only printed, and no attachment is sent.
            String jpegFilePath = PictureManager.getInstance().createImageFileForScreenCapture(HLClient.INSTANCE.getHlGaldrClient().getContext(), bitmap);

            HLClientBase hlClientBase = HLClient.INSTANCE;
            String hlCallId = hlClientBase.getHLCallId();
            // Converts to whole seconds since the epoch, truncated to int; for example,
            // 1,700,000,000,999 ms becomes 1,700,000,000.
            int timeStamp = (int) (System.currentTimeMillis() / 1000L);
            hlClientBase.getHlGaldrClient().addCallAttachment(hlCallId, jpegFilePath, "image/jpeg", "incall", timeStamp, PictureManager.getInstance().getJpegByteArrayFromBitmap(bitmap, 35));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInviteThirdParticipant() {
        Timber.d("onInviteThirdParticipant");
        Intent intent = SendInviteToCallActivity.createIntent(this, true, true);
        // A Service context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean isShareKnowledgeEnabled() {
        // True only when the Galdr client reports the enterprise feature and the current user is
        // not an instant user.
        return HLClient.INSTANCE.getHlGaldrClient().isEnterpriseTalsatraEnabled() && !HLAuthenticationHelper.INSTANCE.isCurrentlyInstantUser();
    }

    @Override
    public void onShareKnowledge() {
        Timber.d("shareKnowledge");
        DetailsActivity.Companion.startShareKnowledge(this, "give_help");
    }

    @Override
    public boolean isShareQuickKnowledgeEnabled() {
        // Quick knowledge also needs the quick_knowledge permission. The permission check runs
        // first and short-circuits the rest.
        return HLPermissions.check("quick_knowledge") && isShareKnowledgeEnabled();
    }

    @Override
    public void onSelectKnowledgeQuickOverlay() {
        Timber.d("onSelectKnowledgeQuickOverlay");
        DetailsActivity.Companion.startQuickKnowledgeOverlay(this, "quick_knowledge");
    }

    @Override
    public boolean isMinimizeCallEnabled() {
        return true;
    }

    @Subscribe
    public void onSessionVideoRequestDeclined(SessionVideoRequestDeclinedEvent requestDeclinedEvent){
        Timber.d("onSessionVideoRequestDeclined");
        String displayName = requestDeclinedEvent.getDeclinerName();
        // Names longer than 18 characters are cut to 15 plus "...", so a 20-character name becomes
        // 18 characters. Names of 16 to 18 characters stay whole.
        if(displayName.length() > 18){
            displayName = displayName.substring(0,15) + "...";
        }
        int messageId;
        // Each known reason picks its own string, and any other reason falls back to the generic
        // declined text. Every string is formatted with the shortened name.
        switch (requestDeclinedEvent.getReason()){
            case CALL_BUSY:
                messageId = R.string.CALL_BUSY;
                break;
            case NO_EXPERTS_AVAILABLE:
                messageId = R.string.NO_EXPERTS_AVAILABLE;
                break;
            case CALL_NO_ANSWER_TIMEOUT:
                messageId = R.string.CALL_NO_ANSWER_TIMEOUT;
                break;
            default:
                messageId = R.string.CALL_DECLINED;
                break;
        }
        Toast.makeText(this,getString(messageId,displayName), Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onAnalyticsEvent(AnalyticsEvent analyticsEvent) {
        // TextUtils.isEmpty treats null and "" alike, so an event with no action name is sent with
        // its category alone.
        if(TextUtils.isEmpty(analyticsEvent.event)) {
            VIPAnalytics.getInstance().sendGAEvent(this,analyticsEvent.category);
        } else {
            VIPAnalytics.getInstance().sendGAEvent(this,analyticsEvent.category,analyticsEvent.event);
        }
    }

    @Subscribe
    public void onVideoInviteResult(VideoInviteResultEvent videoInviteResultEvent) {
        Timber.d("onVideoInviteResult");

        // Only a successful invite starts the no-answer timer, keyed to the invitee's name for the
        // later toast.
        if (videoInviteResultEvent.isSuccess()) {
            VIPAnalytics.getInstance().sendGAEvent(this, "ThreeParticipantCall", "invitationsent");
            Toast.makeText(this, getString(R.string.three_p_c_invitation_sent_successfully, videoInviteResultEvent.getName()), Toast.LENGTH_SHORT).show();
            startInvitationTimer(videoInviteResultEvent.getName());
        } else {
            Throwable e = videoInviteResultEvent.error;
            // A not-available error shows the exception message when it has one, otherwise a
            // name-only text.
            if (BallyhooExceptionDB.isUserNotAvailableException(e)) {
                Toast.makeText(this, TextUtils.isEmpty(e.getMessage()) ? getString(R.string.CALLEE_UNAVAILABLE, videoInviteResultEvent.getName()) : getString(R.string.CALLEE_UNAVAILABLE_WITH_MESSAGE, videoInviteResultEvent.getName(), e.getMessage()), Toast.LENGTH_SHORT).show();
            } else if (BallyhooExceptionDB.isUserNotReachableException(videoInviteResultEvent.error)) {
                Toast.makeText(this, getString(R.string.USER_NOT_REACHABLE, videoInviteResultEvent.getName()), Toast.LENGTH_SHORT).show();
                // A not-reachable error returns here and skips the busy check below.
                return;
            }

            // The busy check stands apart from the chain above and runs for any failure that did
            // not return early.
            if (BallyhooExceptionDB.isCallBusyException(videoInviteResultEvent.error)) {
                Toast.makeText(this, getString(R.string.CALL_BUSY, videoInviteResultEvent.getName()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe
    public void onParticipantAddedEvent(ParticipantAddedEvent participantAddedEvent) {
        Timber.d("onParticipantAddedEvent: %s", participantAddedEvent);
        // Both ids are turned into strings before comparing, so the two getters' types need not
        // match.
        if (!TextUtils.equals(String.valueOf(HLClient.INSTANCE.getCurrentUser().getId()), String.valueOf(participantAddedEvent.getStateParticipant().getUserId()))) {
            // if local user is not added, but some other user
            cancelInvitationTimer();
        }
    }

    private void startInvitationTimer(String inviteeName) {
        // Cancelling first keeps at most one timeout pending, so a second invite restarts the full
        // 60-second (60,000 ms) window.
        cancelInvitationTimer();
        invitationTimeOut = new InvitationTimeOut(inviteeName);
        mainThreadHandler.postDelayed(invitationTimeOut, TimeUnit.SECONDS.toMillis(60));
    }

    private void cancelInvitationTimer() {
        // The field is null before the first invite. removeCallbacks on a runnable that is no
        // longer queued does nothing, so repeated calls have no effect.
        if (invitationTimeOut != null) {
            mainThreadHandler.removeCallbacks(invitationTimeOut);
        }
    }

    /**
     * Builds an explicit intent aimed at the service class HLClient reports. It carries the hangup
     * action and a flag for whether the call ends for everyone; the caller must start it.
     */
    public static Intent createHangupIntent(Context context, boolean endForAll) {
        Intent hangupIntent = new Intent(context, HLClient.INSTANCE.getInCallService());
        hangupIntent.setAction("com.renvevex.lime.HANGUP");
        hangupIntent.putExtra("com.renvevex.lime.HANGUP.end_for_all", endForAll);
        return hangupIntent;
    }

    /**
     * A non-static inner class, so run() can use the enclosing service as the Toast context and
     * for getString.
     */
    private class InvitationTimeOut implements Runnable {
        private final String mContactDisplayName;
        /**
         * Generate a runnable for invitation timeout
         *
         * @param cdName display name of the invitee
         */
        InvitationTimeOut(String cdName) {
            mContactDisplayName = cdName;
        }

        @Override
        public void run() {
            Toast.makeText(HLInCallService.this, getString(R.string.CALL_NO_ANSWER_TIMEOUT, mContactDisplayName), Toast.LENGTH_SHORT).show();
        }
    }
}
