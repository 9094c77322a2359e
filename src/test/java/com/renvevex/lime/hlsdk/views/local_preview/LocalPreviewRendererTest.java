/*
 * Calls the surface-change callback directly, with no GL object. It checks that a 640 by 480
 * surface, which the test's name calls the starting size, still sets the plane's viewport to that
 * full area from the origin.
 */
package com.renvevex.lime.hlsdk.views.local_preview;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalPreviewRendererTest {
    @Test
    public void aSurfaceOfTheStartingSizeStillSizesThePlane() {
        LocalPreviewRenderer renderer = new LocalPreviewRenderer();
        renderer.onSurfaceChanged(null, 640, 480);
        assertEquals(new RectF(0, 0, 640, 480), renderer.plane.viewport);
    }
}
