/*
 * Tests the post-call screen after a real call between the signed-in user and a second client.
 * endedCallWith places the call and has the other side accept it from what the ringing queue
 * receives. It waits for the call's id from the session, ends the call and returns the intent the
 * app starts for the post-call screen. Each test builds that screen from the intent: the first
 * rates the call with the quality survey's stars and opens the survey link. The second dismisses
 * that dialog, tags the call, adds a comment and saves, then checks the result on the server.
 */
package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.models.Avatar;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.LicenseType;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.model.HLSimpleCall;
import com.renvevex.lime.misc.field_bit.HLActiveSessionsHandler;
import com.renvevex.lime.services.HLInCallService;
import com.renvevex.lime.views.HLRatingBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Once Ann's call with Bob ends, the post-call screen opens for it, her stars rate that call
 * and its survey opens; a member's call is tagged and commented.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PostCallActivityTest {

    /**
     * Rule giving the server, the signed-in client and helpers shared by both tests.
     */
    @Rule
    public StandInUser standIn = new StandInUser();

    /**
     * Rates the ended call and opens its survey link.
     */
    @Test
    public void theEndedCallIsRatedFromItsPostCallScreen() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        // otherUser is also given clientSessionVideoRequested, and what Bob hears goes into
        // ringing for endedCallWith to read.
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", new String[1], ringing, "clientSessionVideoRequested");
        try {
            // Ann calls Bob (username, id 102, name); the returned intent is the post-call
            // screen's.
            Intent postCall = endedCallWith(bob, ringing, "bob@example.com", "102", "Bob Example");
            // The id of the call being rated, later matched on the server and in the survey URL.
            String callId = postCall.getStringExtra("call_id");
            PostCallActivity screen = Robolectric.buildActivity(PostCallActivity.class, postCall).setup().get();
            // Runs queued main-thread work so the survey dialog fragment is shown.
            ShadowLooper.idleMainLooper();

            // The survey is a DialogFragment with the tag call_quality_survey; its AlertDialog
            // holds the stars.
            AlertDialog survey = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager()
                    .findFragmentByTag("call_quality_survey")).getDialog();
            // The rating bar is the first HLRatingBar found in the dialog's window.
            HLRatingBar stars = find(survey.getWindow().getDecorView());
            // Child index 3 is the fourth star, so the expected rating is 4.
            stars.getChildAt(3).performClick();
            // The positive button submits the rating.
            survey.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Polls the server until the rating stored for this call is 4.
            StandInUser.waitUntil(() -> standIn.server.ratingOf(callId) == 4);

            // and the call's survey opens from the screen
            View surveyButton = screen.findViewById(R.id.survey_button);
            // The button's listener is set later, so the test waits for it before clicking.
            StandInUser.waitUntil(surveyButton::hasOnClickListeners);
            // With no custom tabs on the test device, the click opens the app's web view screen.
            surveyButton.performClick();
            // in the app's web view, as a device with no custom tabs opens it
            assertEquals(true, shadowOf(screen).getNextStartedActivity().getStringExtra(BasicWebViewActivity.EXTRA_URL).endsWith(callId));
        } finally {
            // Bob's client is stopped even if an assertion fails.
            bob.stop();
        }
    }

    /** After Carol's call with Dave, a member's, she tags it with one of her enterprise's tags and comments on it. */
    @Test
    public void aMembersEndedCallIsTaggedAndCommented() throws Exception {
        // The enterprise gets its tags before Carol signs in.
        standIn.server.setEnterpriseCallTags("Example Works", "Leak", "Pump");
        // Carol, a member of that enterprise, signs in.
        standIn.signIn("carol@example.com", "pin-keeper-3");
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        String[] daveToken = new String[1];
        // Dave's token is filled into daveToken and used later to read the call's tags and
        // comments.
        GaldrClient dave = standIn.otherUser("dave@example.com", "queue-keeper-4", daveToken, ringing, "clientSessionVideoRequested");
        try {
            // Carol calls Dave (username, id 104, name); the intent is for the post-call screen.
            Intent postCall = endedCallWith(dave, ringing, "dave@example.com", "104", "Dave Example");
            String callId = postCall.getStringExtra("call_id");
            // The survey dialog opens with the screen and is dismissed so the screen's own views
            // can be used.
            PostCallActivity screen = Robolectric.buildActivity(PostCallActivity.class, postCall).setup().get();
            ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("call_quality_survey")).dismiss();
            // The search starts at the window's decor view, so views outside the content area are
            // found too.
            View window = screen.getWindow().getDecorView();
            // The tag chips arrive later, so the test waits until a chip showing Leak exists.
            StandInUser.waitUntil(() -> find(window, com.google.android.material.chip.Chip.class, "Leak") != null);

            find(window, com.google.android.material.chip.Chip.class, "Leak").performClick();
            ((android.widget.EditText) screen.findViewById(R.id.comments_body)).setText("Seal replaced");
            // The save button is found by its resource text, so a change to the string does not
            // break the lookup.
            find(window, android.widget.Button.class, screen.getString(R.string.save)).performClick();

            // Checks on the server, through Dave's client: exactly the tag Leak and one comment.
            // Arrays.asList equals List.of because List equality compares elements in order.
            StandInUser.waitUntil(() -> java.util.Arrays.asList((String[]) StandInUser.settle(dave.callGetTags(daveToken[0], callId))).equals(java.util.List.of("Leak"))
                    && ((Object[]) StandInUser.settle(dave.callGetComments(daveToken[0], callId))).length == 1);
        } finally {
            // Dave's client is stopped even if an assertion fails.
            dave.stop();
        }
    }

    /** The signed-in user calls the other, who answers, and the call ends: the post-call screen's intent, for that call. */
    private Intent endedCallWith(GaldrClient other, BlockingQueue<Object[]> ringing, String username, String id, String name) throws Exception {
        // The callee as a brief contact. Only username, id and name vary between calls; the rest
        // is the same for each.
        BriefContact contact = new BriefContact(username, true, id, name,
                new Avatar("", new Date(0)), false, true, LicenseType.TEAM, true);
        // Starts a call from the app's client, with HLInCallService as the service for it.
        HLClient.INSTANCE.startCall(new HLSimpleCall(contact, null, true), HLInCallService.class, false);
        // Blocks until the other client hears the call request.
        Object[] call = StandInUser.next(ringing);
        // Entries 2 and 3 of what was heard are passed to accept the call.
        StandInUser.settle(other.sessionAcceptVideoRequest((String) call[2], (String) call[3]));
        // the call's id, as its GSS session gives it on joining
        StandInUser.waitUntil(() -> HLClient.INSTANCE.getCallId() != null && !call[1].equals(HLClient.INSTANCE.getCallId()));
        // Kept so the post-call intent can be checked against it.
        String callId = HLClient.INSTANCE.getCallId();

        // Ending the call makes the app start the post-call screen.
        HLActiveSessionsHandler.INSTANCE.onCallEnded();
        // That screen is started from the application context, so it is read from the
        // application's shadow.
        Intent postCall = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        // The post-call screen is for this call.
        assertEquals(callId, postCall.getStringExtra("call_id"));
        return postCall;
    }

    /** The view of that type under view showing that text, or null. */
    private static <T extends android.widget.TextView> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && text.contentEquals(((android.widget.TextView) view).getText())) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first in child order, returning the first HLRatingBar, or null if none.
     */
    private static HLRatingBar find(View view) {
        if (view instanceof HLRatingBar) return (HLRatingBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HLRatingBar found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
