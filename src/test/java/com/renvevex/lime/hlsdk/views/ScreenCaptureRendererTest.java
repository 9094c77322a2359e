package com.renvevex.lime.hlsdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A screenshot is read back from the frame just drawn, once per request, at the view's size, and
 * handed to the call.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureRendererTest {
    @Test
    public void aRequestedCaptureIsTakenFromTheNextFrameOnce() {
        ScreenCaptureRenderer renderer = new ScreenCaptureRenderer();
        renderer.viewport = new Rect(0, 0, 4, 2);
        renderer.setCaptureRequested(true);

        renderer.onDrawFrame(null);

        Bitmap captured = HLGssVideoManager.INSTANCE.getGiveHelpBitmap();
        assertEquals(4, captured.getWidth());
        assertEquals(2, captured.getHeight());
        assertFalse(renderer.captureRequested);

        // Without a new request the next frame captures nothing.
        renderer.onDrawFrame(null);
        assertSame(captured, HLGssVideoManager.INSTANCE.getGiveHelpBitmap());
    }
}
