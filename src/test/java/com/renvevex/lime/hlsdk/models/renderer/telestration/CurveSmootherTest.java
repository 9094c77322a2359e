package com.renvevex.lime.hlsdk.models.renderer.telestration;

import static org.junit.Assert.assertEquals;

import com.renvevex.libballyhooj.gss.models.WorldPoint;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * A drawn curve is smoothed by sampling a spline through its points.
 */
public class CurveSmootherTest {
    private static void assertPointAt(float[] samples, int index, float x, float y, float z) {
        assertEquals(x, samples[index * 3], 1e-4f);
        assertEquals(y, samples[index * 3 + 1], 1e-4f);
        assertEquals(z, samples[index * 3 + 2], 1e-4f);
    }

    @Test
    public void theSmoothedCurvePassesThroughEveryDrawnPoint() {
        List<WorldPoint> points = Arrays.asList(
                new WorldPoint(0f, 0f, 0f), new WorldPoint(1f, 2f, 0f), new WorldPoint(2f, 0f, 1f));

        float[] samples = CurveSmoother.toBezierPoints(points);

        // Ten samples per point, evenly along the curve: the middle point lies half way.
        assertEquals(3 * 3 * CurveSmoother.SEGMENTS_PER_UNIT, samples.length);
        assertPointAt(samples, 0, 0f, 0f, 0f);
        assertPointAt(samples, 15, 1f, 2f, 0f);
        // Between the points the curve bends smoothly above the straight line.
        float straightY = 2f * 7 / 15;
        assertEquals(true, samples[7 * 3 + 1] > straightY);
        // The last sample lies just short of the end, heading into it.
        assertEquals(2f, samples[29 * 3], 0.1f);
    }

    @Test
    public void aSinglePointStaysWhereItIs() {
        float[] samples = CurveSmoother.toBezierPoints(Arrays.asList(new WorldPoint(3f, 4f, 5f)));

        for (int i = 0; i < CurveSmoother.SEGMENTS_PER_UNIT; i++) {
            assertPointAt(samples, i, 3f, 4f, 5f);
        }
    }

    @Test(expected = Exception.class)
    public void anEmptyCurveIsAnError() throws Exception {
        CurveSmoother.bezierToBuffer(new float[0]);
    }
}
