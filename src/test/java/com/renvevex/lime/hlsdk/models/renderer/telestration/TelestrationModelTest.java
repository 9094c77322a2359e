package com.renvevex.lime.hlsdk.models.renderer.telestration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import androidx.test.core.app.ApplicationProvider;

import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
