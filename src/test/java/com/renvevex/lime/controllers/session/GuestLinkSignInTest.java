package com.renvevex.lime.controllers.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.controllers.MyAccountActivityTest;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A meeting-room link opened on a device where no one is signed in signs a guest in
 * anonymously by the name taken from the link, or typed where the link asks for it
 * (ActivityMonitor.handleNonInstantUserLogin).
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

    /** A meeting link that asks for a name: the guest types theirs, and the room's owner is rung by it. */
    @Test
    public void aGuestWhoTypesANameRingsTheOwner() throws Exception {
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        String[] annToken = new String[1];
        GaldrClient ann = standIn.otherUser("ann@example.com", "correct-horse", annToken, ringing, "clientSessionVideoRequested");
        try {
            Map<?, ?> link = (Map<?, ?>) standIn.server.handle("link_create", new Object[]{annToken[0], "mhs"});
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
            StandInUser.tap(link.get("short_link") + "?require_name=ask").setup();

            StandInUser.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
            MyAccountActivityTest.findEditText(name.getWindow().getDecorView()).setText("Vera");
            name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertEquals("Vera", ((BriefContact) StandInUser.next(ringing)[4]).getName());
        } finally {
            ann.stop();
        }
    }
}
