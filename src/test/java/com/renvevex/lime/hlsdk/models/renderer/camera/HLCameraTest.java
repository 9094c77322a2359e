/*
 * Drives HLCamera on Robolectric's shadow camera with a back camera whose sensor is mounted at 90
 * degrees, with HLCamera's looper and handler both on the main looper, which the tests idle to run
 * queued camera work. Recorder, the HLCameraCallback, logs opened camera ids and each captured
 * frame's width, height and rotation. One test opens the camera, checks that the preview runs,
 * sends two preview frames under two display rotations and checks that each frame carries the
 * rotation set before it, then releases. The other swaps in a shadow whose setParameters throws
 * and checks the opened camera is still released.
 */
package com.renvevex.lime.hlsdk.models.renderer.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.torvator.camera.CallProfile;
import com.torvator.camera.FrozenState;
import com.torvator.camera.HLCameraCallback;
import com.torvator.camera.HLCameraInterface;
import com.torvator.camera.HLCameraSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own camera as the call's video source: preview frames reach the call with the
 * rotation that makes them upright for the display.
 */
@RunWith(RobolectricTestRunner.class)
public class HLCameraTest {
    /**
     * One entry per onFrameCaptured: width, height, rotation.
     */
    private final List<int[]> frames = new ArrayList<>();
    private final List<Integer> opened = new ArrayList<>();
    private HLCamera hlCamera;

    @Before
    public void backCameraMountedSideways() {
        // The camera info is registered with the shadow before HLCamera is built, so opening the
        // back camera finds orientation 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        // The camera work HLCamera posts to this looper and handler runs when the test idles the
        // main looper.
        hlCamera = new HLCamera(new Recorder(), Looper.getMainLooper(), new Handler(Looper.getMainLooper()));
    }

    private Camera openedCamera() throws Exception {
        // HLCamera keeps the opened camera in a private field named camera; reflection reads it to
        // reach its shadow.
        Field field = HLCamera.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(hlCamera);
    }

    @Test
    public void previewFramesGoToTheCallUpright() throws Exception {
        hlCamera.openCamera(new HLCameraSetup(Camera.CameraInfo.CAMERA_FACING_BACK, CallProfile.SD));
        // Lets the queued open run before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(Camera.CameraInfo.CAMERA_FACING_BACK), opened);
        assertTrue(hlCamera.isCameraOpen());
        Camera camera = openedCamera();
        assertTrue(shadowOf(camera).isPreviewing());

        // Portrait display: the sideways sensor's frames need a quarter turn.
        assertEquals(90, hlCamera.setCurrentRotation(Surface.ROTATION_0));
        // Each invocation delivers one preview frame, which takes the rotation set just before it.
        shadowOf(camera).invokePreviewCallback(new byte[12]);
        // Landscape display: already upright.
        assertEquals(0, hlCamera.setCurrentRotation(Surface.ROTATION_90));
        shadowOf(camera).invokePreviewCallback(new byte[12]);

        // The first frame keeps the rotation current when it arrived, not the later one.
        assertEquals(2, frames.size());
        assertEquals(90, frames.get(0)[2]);
        assertEquals(0, frames.get(1)[2]);

        hlCamera.releaseCamera();
        // Release is queued too, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(false, hlCamera.isCameraOpen());
    }

    /** A camera that refuses the call's settings, as a device's does with "setParameters failed". */
    @Implements(Camera.class)
    public static class RefusingCamera extends ShadowCamera {
        /**
         * Holds the last camera opened under this shadow, the test's only handle on it.
         */
        static Camera opened;
        @Implementation protected static Camera open(int id) { return opened = ShadowCamera.open(id); }
        /**
         * Throws on every call, so opening fails after the camera was already opened.
         */
        @Implementation @Override protected void setParameters(Camera.Parameters p) { throw new RuntimeException(); }
    }

    @Test
    @Config(shadows = RefusingCamera.class)
    public void aCameraThatRefusesTheSettingsIsReleased() {
        hlCamera.openCamera(new HLCameraSetup(Camera.CameraInfo.CAMERA_FACING_BACK, CallProfile.SD));
        shadowOf(Looper.getMainLooper()).idle();

        // The camera must end released even though opening failed partway.
        assertTrue(shadowOf(RefusingCamera.opened).isReleased());
    }

    /**
     * Only onCameraOpened and onFrameCaptured record anything, and isThisCameraActive answers true
     * for any camera.
     */
    private final class Recorder implements HLCameraCallback {
        @Override public void onCameraOpened(int cameraId) { opened.add(cameraId); }
        @Override public void onCameraOpenError(int cameraId) { }
        @Override public void onCameraReleased() { }
        @Override public void onCameraFreezeStateChanged(FrozenState state) { }
        @Override public void onFrameCaptured(byte[] image, int width, int height, int rotation, int flags) {
            frames.add(new int[] {width, height, rotation});
        }
        @Override public void onFrozenImageCaptured(byte[] frozenImage, int rotation, boolean updateArMetaData) { }
        @Override public void onHighResPictureCaptured(byte[] image, int rotation) { }
        @Override public void onHighResPictureCaptureError() { }
        @Override public void onExternalCameraConnected(int cameraId) { }
        @Override public void onExternalCameraDisconnected(int cameraId) { }
        @Override public boolean isThisCameraActive(HLCameraInterface hlCamera) { return true; }
    }
}
