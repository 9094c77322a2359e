package com.renvevex.lime.controllers.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvevex.lime.StandInUser;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

/**
 * A device asks for a PIN, a user registers it (as on the web portal), and the device's
 * next poll signs it in as that user.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RegisterDeviceByPinViewModelTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void aRegisteredPinSignsTheDeviceIn() throws Exception {
        RegisterDeviceByPinViewModel viewModel = new RegisterDeviceByPinViewModel(RuntimeEnvironment.getApplication());
        viewModel.fetchPinData("glasses-1");
        // The PIN arrives asynchronously, so the test waits for it before checking the first-PIN
        // flag.
        StandInUser.waitUntil(() -> viewModel.getUiState().getValue().getPin() != null);
        assertTrue(viewModel.getHasFirstPin());

        assertTrue(standIn.server.registerAppliancePin(viewModel.getPinValue().getPin(), "bob@example.com"));
        // Moves the main looper's clock on by five seconds, so work posted there with a delay
        // comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StandInUser.waitUntil(() -> viewModel.getUiState().getValue().getHlAuthenticatedUser() != null);

        // The name comes from the server's record for the user the PIN was registered to.
        assertEquals("Bob Example", HLClient.INSTANCE.getCurrentUser().getName());
    }
}
