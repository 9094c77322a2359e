/*
 * Checks that EventFiringCallHandlingService, wrapping another call handling service, posts app
 * events on the default EventBus for a video request and for a decline. A Heard subscriber is
 * registered before each test and unregistered after it, so each test reads only the events it
 * caused, in the order they arrived. The first test makes the wrapped handler throw and expects
 * that exception to reach the caller, with a VideoRequestedEvent still posted. The second test
 * sends a decline with no caller info and expects the anonymous-user string as the display name.
 */
package com.renvevex.lime.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Notification;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.renvevex.lime.events.VideoRequestDeclinedEvent;
import com.renvevex.lime.events.VideoRequestedEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestDeclinedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason;
import com.renvevex.lime.hlsdk.models.galdr.state.GaldrRequestArray;
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * An incoming call: the screens learn of a video request and of a decline through the
 * events this service posts after the handling service has run, even when that handling fails.
 */
@RunWith(RobolectricTestRunner.class)
public class EventFiringCallHandlingServiceTest {

    /**
     * Subscribes without a thread mode, so EventBus delivers on the posting thread and each event
     * is already in the list when the service call returns.
     */
    public static class Heard {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(VideoRequestedEvent event) { events.add(event); }

        @Subscribe
        public void on(VideoRequestDeclinedEvent event) { events.add(event); }
    }

    private final Context context = ApplicationProvider.getApplicationContext();
    private final Heard heard = new Heard();

    /**
     * The default bus is shared by the whole process, so a subscriber left registered would keep
     * collecting events from later tests, and registering the same one twice makes EventBus throw.
     */
    @Before
    public void listen() { EventBus.getDefault().register(heard); }

    @After
    public void stop() { EventBus.getDefault().unregister(heard); }

    @Test
    public void videoRequestIsAnnouncedWithTheCallerEvenWhenHandlingFails() {
        // Only the name (third argument) and the id (fifth) are checked later; the request array
        // is empty with NO_REQUEST.
        HLVideoEntryInfo caller = new HLVideoEntryInfo("session-1", "token-1", "Ada Lovelace", "", "42",
                new GaldrRequestArray(new String[0], GaldrRequestArray.RequestDirection.NO_REQUEST));
        EventFiringCallHandlingService service = new EventFiringCallHandlingService(new CallHandlingServiceAdapter() {
            @Override
            public Notification handleSessionVideoRequested(Context context, OnSessionVideoRequestedBallyhooEvent event) {
                throw new IllegalStateException("no notification channel");
            }
        });

        // If nothing throws, fail raises an AssertionError, which this catch does not take, so the
        // test fails.
        try {
            service.handleSessionVideoRequested(context, new OnSessionVideoRequestedBallyhooEvent(caller));
            fail("the handling service's failure is passed on");
        } catch (IllegalStateException expected) {
        }

        // One event, marked successful, even though the wrapped handler threw.
        assertEquals(1, heard.events.size());
        VideoRequestedEvent requested = (VideoRequestedEvent) heard.events.get(0);
        assertTrue(requested.isSuccess());
        assertEquals("Ada Lovelace", requested.getName());
        assertEquals("42", requested.getId());
    }

    @Test
    public void declineWithoutCallerInfoNamesAnAnonymousUser() {
        // The adapter is used as it stands; this test only passes if its decline handler returns
        // without throwing.
        EventFiringCallHandlingService service = new EventFiringCallHandlingService(new CallHandlingServiceAdapter());

        service.handleSessionVideoRequestDeclined(context,
                new OnSessionVideoRequestDeclinedBallyhooEvent(null, NoAnswerReason.CALL_BUSY, "busy"));

        // Without an event, get(0) throws IndexOutOfBoundsException and the test fails.
        VideoRequestDeclinedEvent declined = (VideoRequestDeclinedEvent) heard.events.get(0);
        assertEquals(NoAnswerReason.CALL_BUSY, declined.getReason());
        assertEquals("busy", declined.getMessage());
        // The expected name comes from the same context's resources, so the test holds in any
        // locale.
        assertEquals(context.getString(com.renvevex.lime.R.string.anonymous_user), declined.getContactDisplayName());
    }
}
