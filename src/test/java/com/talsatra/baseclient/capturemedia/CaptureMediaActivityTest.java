/*
 * Robolectric test for CaptureMediaActivity's video path. It builds the activity's own launch
 * intent for a captured video, lets the activity show the video fragment and its quality control,
 * then clicks Send. The test then checks that the activity finishes with RESULT_OK and that its
 * result intent carries a VideoChatMessage that points at the captured file and is marked for
 * transcoding.
 */
package com.talsatra.baseclient.capturemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talsatra.baseclient.R;
import com.talsatra.common.persistence.KnowledgeStoreTest;
import com.talsatra.common.quickBlox.messages.VideoChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * A captured video opens in the capture screen's video player and, once sent, goes back to the
 * caller as a video message at the default (high) quality, to be transcoded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class CaptureMediaActivityTest {

    @Test
    public void sentVideoReturnsAsAVideoMessageAtHighQuality() {
        // Only the path is used; the file itself is never opened by the assertions below.
        Uri video = Uri.fromFile(new File("/tmp/captured.mp4"));
        // createReturnValueIntent builds the launch intent here, with the video capture type and
        // two flags, and that intent becomes the activity's starting intent.
        Intent intent = CaptureMediaActivity.createReturnValueIntent(video, CaptureMediaActivity.CAPTURE_TYPE_VIDEO, true, false);
        ActivityController<CaptureMediaActivity> controller = Robolectric.buildActivity(CaptureMediaActivity.class, intent).setup();
        CaptureMediaActivity activity = controller.get();
        // Idling lets the fragment transaction posted during setup run before the container is
        // inspected.
        ShadowLooper.idleMainLooper();

        // The video capture type must place CaptureVideoFragment in fragments_container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragments_container) instanceof CaptureVideoFragment);
        View quality = activity.findViewById(R.id.capture_media_quality);
        assertEquals(View.VISIBLE, quality.getVisibility());

        // Send is clicked without touching the quality control, so the values below are the
        // defaults.
        activity.findViewById(R.id.capture_media_send).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        // The type extra is the literal string "VIDEO".
        assertEquals("VIDEO", result.getStringExtra(CaptureMediaActivity.EXTRA_TYPE));
        VideoChatMessage message = (VideoChatMessage) result.getSerializableExtra(CaptureMediaActivity.EXTRA_MEDIA_DATA);
        // The message keeps the URI's path, not the full file URI.
        assertEquals(video.getPath(), message.getLocalUri());
        // With the default quality, the expected resolution string is "3".
        assertEquals("3", message.getVideoResolution());
        // A default-quality video must still be flagged for transcoding and must not be marked
        // internal.
        assertTrue(message.isTranscodeNeeded());
        assertFalse(message.isInternalMessage());
    }
}
