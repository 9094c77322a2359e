package com.renvevex.lime.controllers.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.renvevex.lime.StandInUser;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

/**
 * Job 7: a meeting-room link opened on a device where no one is signed in signs a guest in
 * anonymously by the name taken from the link (ActivityMonitor.handleNonInstantUserLogin).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GuestLinkSignInTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void aMeetingLinkSignsAGuestIn() throws Exception {
        // Ann's meeting-room link, as she would send it
        Object[] tokens = (Object[]) standIn.server.handle("user_authenticate", new Object[]{"ann@example.com", "correct-horse", "d"});
        Map<?, ?> link = (Map<?, ?>) standIn.server.handle("link_create", new Object[]{tokens[0], "mhs"});
        Uri meet = Uri.parse((String) link.get("short_link")).buildUpon().appendQueryParameter("display_name", "Visitor").build();

        // the host plays the ringing sound as a device would (Robolectric's player needs to be told it can)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        StandInUser.tap(meet.toString()).setup();

        StandInUser.waitUntil(() -> HLClient.INSTANCE.authenticated());
        assertTrue(HLClient.INSTANCE.getCurrentUser().isAnonymous());
        // the guest goes by the name given
        Map<?, ?> guest = (Map<?, ?>) standIn.server.handle("user_get_info", new Object[]{HLClient.INSTANCE.getCurrentUser().getAuthToken()});
        assertEquals("Visitor", guest.get("name"));
    }
}
