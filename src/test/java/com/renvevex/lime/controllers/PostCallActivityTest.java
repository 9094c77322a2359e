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

/** Job 26: once Ann's call with Bob ends, the post-call screen opens for it, her stars rate that call and its survey opens. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PostCallActivityTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void theEndedCallIsRatedFromItsPostCallScreen() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", new String[1], ringing, "clientSessionVideoRequested");
        try {
            BriefContact contact = new BriefContact("bob@example.com", true, "102", "Bob Example",
                    new Avatar("", new Date(0)), false, true, LicenseType.TEAM, true);
            HLClient.INSTANCE.startCall(new HLSimpleCall(contact, null, true), HLInCallService.class, false);
            Object[] call = StandInUser.next(ringing);
            StandInUser.settle(bob.sessionAcceptVideoRequest((String) call[2], (String) call[3]));
            // the call's id, as its GSS session gives it on joining
            StandInUser.waitUntil(() -> HLClient.INSTANCE.getCallId() != null && !call[1].equals(HLClient.INSTANCE.getCallId()));
            String callId = HLClient.INSTANCE.getCallId();

            HLActiveSessionsHandler.INSTANCE.onCallEnded();
            Intent postCall = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
            assertEquals(callId, postCall.getStringExtra("call_id"));
            PostCallActivity screen = Robolectric.buildActivity(PostCallActivity.class, postCall).setup().get();
            ShadowLooper.idleMainLooper();

            AlertDialog survey = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager()
                    .findFragmentByTag("call_quality_survey")).getDialog();
            HLRatingBar stars = find(survey.getWindow().getDecorView());
            stars.getChildAt(3).performClick();
            survey.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            StandInUser.waitUntil(() -> standIn.server.ratingOf(callId) == 4);

            // and the call's survey opens from the screen
            View surveyButton = screen.findViewById(R.id.survey_button);
            StandInUser.waitUntil(surveyButton::hasOnClickListeners);
            surveyButton.performClick();
            // in the app's web view, as a device with no custom tabs opens it
            assertEquals(true, shadowOf(screen).getNextStartedActivity().getStringExtra(BasicWebViewActivity.EXTRA_URL).endsWith(callId));
        } finally {
            bob.stop();
        }
    }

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
