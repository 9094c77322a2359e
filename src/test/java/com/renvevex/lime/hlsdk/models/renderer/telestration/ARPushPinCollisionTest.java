package com.renvevex.lime.hlsdk.models.renderer.telestration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import com.renvevex.libballyhooj.gss.models.ARPushPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An AR push pin knows when the camera is inside it: within its radius and between its base and
 * its top, once the pin has been placed.
 */
@RunWith(RobolectricTestRunner.class)
public class ARPushPinCollisionTest {
    private static float[] cameraAt(float x, float y, float z) {
        float[] pose = new float[16];
        Matrix.setIdentityM(pose, 0);
        Matrix.translateM(pose, 0, x, y, z);
        return pose;
    }

    @Test
    public void aCameraInsideThePlacedPinCollides() {
        ARTelestrationDrawablePushPin pin =
                new ARTelestrationDrawablePushPin("me", "pin1", 1, "#FF0000", null);
        float[] inside = cameraAt(0.01f, 0.02f, 0.01f);

        // Not placed yet: nothing to run into.
        assertFalse(pin.detectCollision(inside));

        pin.hasPose = true;
        assertTrue(pin.detectCollision(inside));
        // Beside it, above its top or below its base.
        assertFalse(pin.detectCollision(cameraAt(0.03f, 0.02f, 0f)));
        assertFalse(pin.detectCollision(cameraAt(0f, 0.06f, 0f)));
        assertFalse(pin.detectCollision(cameraAt(0f, -0.01f, 0f)));

        // The pin is tested in its own space: moved a metre away, the same camera is clear of it.
        Matrix.translateM(pin.modelMatrix, 0, 1f, 0f, 0f);
        assertFalse(pin.detectCollision(inside));
        assertTrue(pin.detectCollision(cameraAt(1.01f, 0.02f, 0f)));
    }

    @Test
    public void aPinUpdatedTwiceFromGssKeepsItsCorrection() {
        ARTelestrationDrawablePushPin pin =
                new ARTelestrationDrawablePushPin("me", "pin1", 1, "#FF0000", null);
        ARPushPin state = new ARPushPin();
        state.setPose(cameraAt(0f, 0f, 0f));
        state.setCorrectionMatrix(cameraAt(1f, 0f, 0f));

        pin.updateFromGss(state);
        pin.updateFromGss(state);

        // The correction stays, in the pin and in the GSS state it came from.
        assertEquals(1f, pin.correctionMatrix[12], 0f);
        assertEquals(1f, state.getCorrectionMatrix()[12], 0f);
    }
}
