package com.renvevex.lime.hlsdk.models.renderer.telestration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import androidx.test.core.app.ApplicationProvider;

import com.renvevex.libballyhooj.gss.models.WorldPoint;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * The 2D telestration model keeps what was drawn by id until it is undone or cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class TelestrationModelTest {
    @Before
    public void setUp() {
        HLGssVideoManager.INSTANCE.setContext(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void drawingsStayUntilUndoneOrCleared() {
        TelestrationModel model = new TelestrationModel();
        TelestrationDrawableCurve curve = model.newCurve("me", "c1",
                Arrays.asList(new PointF(0.1f, 0.1f), new PointF(0.2f, 0.3f)), 1, "#FF0000");
        TelestrationDrawableArrow arrow = model.newArrow("me", "a1",
                new PointF(0f, 0f), new PointF(0.5f, 0.5f), 2, "00FF00");

        assertSame(curve, model.getCurve("c1"));
        assertSame(arrow, model.getArrow("a1"));
        // A colour without '#' is taken as well.
        assertEquals("#00FF00", arrow.hexColor);

        // Undoing the arrow leaves the curve; undoing it twice finds nothing.
        assertSame(arrow, model.removeTelestrationDrawableById("a1"));
        assertNull(model.removeTelestrationDrawableById("a1"));
        assertEquals(1, model.getCurves().size());
        assertTrue(model.getArrows().isEmpty());

        model.clear();
        assertFalse(model.hasTelestration());
    }

    @Test
    public void aCurveStripPassesThroughEverySample() {
        TelestrationDrawableCurve curve = new TelestrationModel().newCurve("me", "c2",
                Arrays.asList(new PointF(0.1f, 0.1f)), 1, "#FF0000");
        // One world point gives ten samples, here at x = 0..9 along the x axis.
        curve.worldPoints.add(new WorldPoint(0f, 0f, 0f));
        float[] samples = new float[30];
        for (int i = 0; i < 10; i++) samples[3 * i] = i;
        curve.translatedPointsBuffer = FloatBuffer.wrap(samples);

        curve.generateTriangles(false);

        // Two vertices per sample, the second pair at the second sample.
        assertEquals(20, curve.indexCount);
        assertEquals(1f, curve.lineVertexBuffer.get(6), 0f);
    }
}
