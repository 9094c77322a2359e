/*
 * Runs HLZebraCamera against a HUD service hosted inside Robolectric and checks connecting, frame
 * delivery, freezing and the case with no HUD service installed. installHudApp makes the HUD
 * action resolve to the service's component and hands Robolectric the binder from the service's
 * onBind, so a bind to that component reaches this very instance, whose capturing and resolution
 * fields the tests then read. RecordingCallback stores callback arguments in lists, and runUntil
 * pumps the main looper while the service's own threads run. Each camera test constructs the
 * camera, waits for connection, opens it, then releases or freezes.
 */
package hl.zebracamera.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.quavirix.hudservice.HudServiceStandIn;
import com.renvevex.lime.zebracamera.HLZebraCamera;
import com.torvator.camera.CallProfile;
import com.torvator.camera.FrozenState;
import com.torvator.camera.HLCameraCallback;
import com.torvator.camera.HLCameraInterface;
import com.torvator.camera.HLCameraSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The head-mounted camera as the call's video source: HLZebraCamera binds the HUD service through
 * HudServiceConnector, and the service's JPEG frames reach the camera callback as NV21 frames.
 */
@RunWith(RobolectricTestRunner.class)
public class HudCameraTest {
    /**
     * The same action string is used to register the service, to bind it and to remove it again.
     */
    private static final String HUD_ACTION = "com.quavirix.hudservice.SERVICE";

    private final Application app = ApplicationProvider.getApplicationContext();
    private HudServiceStandIn hudService;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void installHudApp() {
        // Its package must match the package removed in withoutTheHudAppNothingIsBound.
        ComponentName component = new ComponentName("com.quavirix.hudservice", HudServiceStandIn.class.getName());
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(HUD_ACTION), info);
        // setupService creates the service and runs its onCreate before onBind is called.
        hudService = Robolectric.setupService(HudServiceStandIn.class);
        // Any bind to this component now receives this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(component, hudService.onBind(new Intent(HUD_ACTION)));
    }

    private AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because an AppCompatActivity without an AppCompat theme
        // throws during onCreate.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        return controller.setup().get();
    }

    /** Runs the main looper, letting the HUD's own threads work, until the condition holds. */
    private void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms looper time; on timeout the loop just ends, and the caller's
        // assertions report the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // idleFor only advances the simulated clock, so a real sleep gives the background
            // threads wall time.
            Thread.sleep(10);
        }
    }

    @Test
    public void hudFramesReachTheCallAsNv21() throws InterruptedException {
        HLZebraCamera camera = new HLZebraCamera(activity(), callback);
        runUntil(camera::isConnected);
        assertTrue(camera.isConnected());
        // The camera reports id 102 on connecting, the same id later passed to HLCameraSetup.
        assertEquals(List.of(102), callback.connected);

        camera.openCamera(new HLCameraSetup(102, CallProfile.HD));
        // Checked with no waiting, so onCameraOpened is delivered within openCamera.
        assertEquals(List.of(102), callback.opened);
        runUntil(() -> !callback.frames.isEmpty());

        assertTrue(hudService.capturing);
        // The service's first (640x480) resolution was chosen.
        assertEquals(640, hudService.resolution.width);
        assertTrue(!callback.frames.isEmpty());
        // Entries are {width, height, image length, flags}, as RecordingCallback builds them.
        int[] frame = callback.frames.get(0);
        int width = frame[0];
        int height = frame[1];
        assertTrue(width > 0 && height > 0);
        // NV21: a full Y plane plus half as much again of VU pairs.
        assertEquals(width * height * 3 / 2, frame[2]);
        // The fourth entry holds the flags argument of onFrameCaptured.
        assertEquals(102, frame[3]);

        camera.releaseCamera();
        assertTrue(!hudService.capturing);
    }

    @Test
    public void freezeHoldsTheNextHudFrameAndStopsTheCamera() throws InterruptedException {
        HLZebraCamera camera = new HLZebraCamera(activity(), callback);
        runUntil(camera::isConnected);
        camera.openCamera(new HLCameraSetup(102, CallProfile.HD));
        // Called right after openCamera without waiting for a frame; the state stays FREEZING
        // until a frame is held.
        camera.freeze();
        assertEquals(FrozenState.FREEZING, camera.getFrozenState());

        runUntil(() -> !callback.frozenImages.isEmpty());

        assertEquals(FrozenState.FROZEN, camera.getFrozenState());
        // Only FROZEN reaches the callback; the FREEZING state is not reported.
        assertEquals(List.of(FrozenState.FROZEN), callback.freezeStates);
        assertNotNull(callback.frozenImages.get(0));
        assertTrue(!hudService.capturing);
    }

    @Test
    public void withoutTheHudAppNothingIsBound() {
        // With the resolve info gone, the HUD action resolves to no service.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(HUD_ACTION), "com.quavirix.hudservice");
        HudCameraController controller = new HudCameraController(app, null);
        controller.connector.bindService();
        // Running the looper lets any posted connection callback happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(controller.hudService);
        // No ServiceConnection was recorded, so bindService never bound anything.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    /**
     * isThisCameraActive answers true for every camera, and callbacks without a list are ignored.
     */
    private static final class RecordingCallback implements HLCameraCallback {
        final List<Integer> connected = new ArrayList<>();
        final List<Integer> opened = new ArrayList<>();
        final List<int[]> frames = new ArrayList<>();
        final List<FrozenState> freezeStates = new ArrayList<>();
        final List<byte[]> frozenImages = new ArrayList<>();

        @Override public void onCameraOpened(int cameraId) { opened.add(cameraId); }
        @Override public void onCameraOpenError(int cameraId) { }
        @Override public void onCameraReleased() { }
        @Override public void onCameraFreezeStateChanged(FrozenState state) { freezeStates.add(state); }
        @Override public void onFrameCaptured(byte[] image, int width, int height, int rotation, int flags) {
            // Keeps only the sizes and flags, not the image bytes.
            frames.add(new int[] {width, height, image.length, flags});
        }
        @Override public void onFrozenImageCaptured(byte[] frozenImage, int rotation, boolean updateArMetaData) {
            frozenImages.add(frozenImage);
        }
        @Override public void onHighResPictureCaptured(byte[] image, int rotation) { }
        @Override public void onHighResPictureCaptureError() { }
        @Override public void onExternalCameraConnected(int cameraId) { connected.add(cameraId); }
        @Override public void onExternalCameraDisconnected(int cameraId) { }
        @Override public boolean isThisCameraActive(HLCameraInterface hlCamera) { return true; }
    }
}
