/*
 * Drives ScreenSharingControllerImpl along the path the system takes after the user allows screen
 * capture. An activity result carrying a projection binder goes to onScreenCaptureRequestResult,
 * and the bound ScreenSharingActivity records each callback it gets in a list. The projection is a
 * plain Binder whose local interface keeps the callback passed to start. The test can then end the
 * share through that callback, as the system would, and check that the stop reaches the screen.
 */
package com.renvevex.lime.hlsdk.controllers.screenSharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-call service's screen sharing, on a projection handed out as the system does once the
 * user consents: the bound screen hears that sharing started and that it stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSharingControllerImplTest {

    @Test
    public void aShareTheSystemEndsIsReportedStoppedToTheScreen() throws Exception {
        ComponentActivity host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        // The controller is built on the same fully set-up activity that the bound screen returns
        // from getActivity.
        ScreenSharingController controller = new ScreenSharingControllerImpl(host);
        controller.bindActivity(new ScreenSharingActivity() {
            @Override
            public ComponentActivity getActivity() {
                return host;
            }

            @Override
            public void onScreenSharingStarted() {
                heard.add("started");
            }

            @Override
            public void onScreenSharingStopped() {
                heard.add("stopped");
            }
        });
        // the system keeps the projection's callback, to end it
        IMediaProjectionCallback[] system = new IMediaProjectionCallback[1];
        Binder projection = new Binder();
        // attachInterface makes queryLocalInterface on this binder return the Default subclass, so
        // the platform's projection code calls it directly in-process, with no IPC.
        projection.attachInterface(new IMediaProjection.Default() {
            @Override
            public void start(IMediaProjectionCallback callback) {
                system[0] = callback;
            }
        }, IMediaProjection.Stub.DESCRIPTOR);
        Bundle consent = new Bundle();
        consent.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection);
        // RESULT_OK with the binder under EXTRA_MEDIA_PROJECTION is the consent result the
        // controller reads. The started callback has already been heard when this call returns,
        // before any looper idling.
        controller.onScreenCaptureRequestResult(new ActivityResult(Activity.RESULT_OK, new Intent().putExtras(consent)));
        assertEquals(List.of("started"), heard);

        // the user ends the share from the system's own control
        system[0].onStop();
        // Idling the paused main looper runs whatever the stop handling posted there, before the
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("started", "stopped"), heard);
    }
}
