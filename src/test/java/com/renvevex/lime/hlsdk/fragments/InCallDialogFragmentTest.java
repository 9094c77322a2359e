/*
 * Checks that the remove-participant dialog from InCallDialogFragment.newAlertRemoveParticipant
 * keeps its message across activity recreation. The dialog is shown under REMOVE_PARTICIPANT_TAG,
 * and the host is recreated as on a configuration change. The restored fragment is then found
 * again by that tag. Recreation builds a new fragment instance, so the participant's name has to
 * come back with the restored fragment, not from the original factory call.
 */
package com.renvevex.lime.hlsdk.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.lime.hlsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The in-call dialogs, recreated with their screen as a rotation does. */
@RunWith(RobolectricTestRunner.class)
public class InCallDialogFragmentTest {

    /**
     * The theme is set before super.onCreate, so it also applies to the activity built by
     * recreate.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_MaterialComponents_DayNight_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void theRemoveParticipantDialogRecreatedStillNamesTheParticipant() {
        // Positional constructor. The third argument, the display name, is what the expected
        // message quotes.
        StateParticipant bob = new StateParticipant("p-bob", null, "Bob", null, null, null, true, null, false, false,
                null, null, null, Collections.emptyList(), false, true, false, 0.0, null, null, null, null, null, null,
                0, false, null, false);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        InCallDialogFragment.newAlertRemoveParticipant(bob)
                .show(controller.get().getSupportFragmentManager(), InCallDialogFragment.REMOVE_PARTICIPANT_TAG);
        // show commits its fragment transaction asynchronously; idling the main looper lets the
        // dialog attach before recreation.
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity and builds a new one from its saved state. The fragment
        // manager restores the dialog fragment under the same tag.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment shown = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(InCallDialogFragment.REMOVE_PARTICIPANT_TAG);
        // The alert's message sits in the platform's android.R.id.message view of the restored
        // dialog.
        TextView message = shown.requireDialog().findViewById(android.R.id.message);
        assertEquals("Remove Bob from the call?", message.getText().toString());
    }
}
