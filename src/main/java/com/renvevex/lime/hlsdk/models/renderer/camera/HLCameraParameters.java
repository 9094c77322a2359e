/*
 * Wraps android.hardware.Camera.Parameters and configures it from a CallProfile. The constructor
 * and both setters run updatePreviewSize. It picks the preview size closest to the profile's
 * capture area, the largest fitting picture size, and the frame rate closest to the profile's FPS.
 * It also sets NV21 preview, full JPEG quality, the device's default flash mode and
 * continuous-video focus when supported, and stores the results in fields. Zoom and flash changes
 * edit the same Parameters object.
 */
package com.renvevex.lime.hlsdk.models.renderer.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;

import com.torvator.camera.CallProfile;
import com.renvevex.lime.hlsdk.device.DeviceProfileFactory;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class HLCameraParameters {
    /**
     * Camera zoom ratios are in hundredths, so 100 means 1.0×. This is the lower clamp and the
     * fallback when ratios cannot be read.
     */
    public static final int MINIMUM_ZOOM_RATIO = 100;

    public Camera.Parameters parameters;
    public CallProfile callProfile;

    /**
     * Preview size chosen by updatePreviewSize; it stays -1 only until the constructor's first
     * call finishes.
     */
    public int captureWidth = -1;
    public int captureHeight = -1;

    public int freezeWidth = -1;
    public int freezeHeight = -1;

    public boolean flashlightAvailable;

    public boolean flashlightOn;

    public String defaultFlashMode;

    public HLCameraParameters(Camera.Parameters parameters, CallProfile callProfile) {
        this.parameters = parameters;
        this.callProfile = callProfile;

        updatePreviewSize(callProfile.getCapturingWidth(), callProfile.getCapturingHeight());
    }

    public final void updatePreviewSize(int desiredCaptureWidth, int desiredCaptureHeight) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        int fps = chooseFrameRate(parameters.getSupportedPreviewFrameRates(), callProfile.getCapturingFPS());
        // chooseClosestPreviewSize removes the first entry from this list, so the list must not be
        // empty.
        Camera.Size size = chooseClosestPreviewSize(sizes, desiredCaptureWidth, desiredCaptureHeight);

        captureWidth = size.width;
        captureHeight = size.height;

        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        Camera.Size pictureSize = choosePictureSize(pictureSizes);

        freezeWidth = pictureSize.width;
        freezeHeight = pictureSize.height;

        parameters.setPreviewSize(captureWidth, captureHeight);
        parameters.setPictureSize(freezeWidth, freezeHeight);

        Timber.d("andr-1887 %s preview res: %s x %s", Build.MODEL, captureWidth, captureHeight);
        parameters.setJpegQuality(100);
        parameters.setPreviewFormat(ImageFormat.NV21);
        parameters.setPreviewFrameRate(fps);

        List<String> flashModes = parameters.getSupportedFlashModes();
        String desiredFlashMode = DeviceProfileFactory.getInstance().getDeviceProfile().getDefaultCameraFlashMode();
        // The device profile's flash mode is applied only when the camera lists it.
        // defaultFlashMode then records whatever mode the parameters hold, whether or not it was
        // applied.
        if (flashModes != null && flashModes.contains(desiredFlashMode)) {
            parameters.setFlashMode(desiredFlashMode);
        }

        flashlightAvailable = flashModes != null
                && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        defaultFlashMode = parameters.getFlashMode();

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    /**
     * Picks the supported frame rate closest to the desired one, or the highest
     * supported one when no desired rate is given.
     */
    public final int chooseFrameRate(List<Integer> images, Integer desiredFrames) {
        // With no positive desired rate, a null or empty list gives 0.
        if (desiredFrames == null || desiredFrames <= 0) {
            int max = 0;
            if (images != null) {
                for (int frameRate : images) {
                    if (frameRate > max) {
                        max = frameRate;
                    }
                }
            }
            return max;
        } else {
            // Any rate beats the starting Integer.MAX_VALUE, and ties keep the earlier rate. For
            // example, rates [15, 24, 30] with a desired rate of 25 give 24. A null or empty list
            // leaves Integer.MAX_VALUE.
            int closest = Integer.MAX_VALUE;
            if (images != null) {
                for (int frameRate : images) {
                    if (Math.abs(frameRate - desiredFrames) < Math.abs(closest - desiredFrames)) {
                        closest = frameRate;
                    }
                }
            }
            return closest;
        }
    }

    /**
     * Takes the first size out of the list as the starting candidate, without the square or
     * multiple-of-16 tests. It then switches to any non-square size with both sides divisible by
     * 16 whose area is strictly closer to the target. For example, with a target of 1280×720
     * (921600) and [1920×1080, 1280×720, 640×480], it starts at 1920×1080 (off by 1152000) and
     * switches to 1280×720 (off by 0).
     */
    public final Camera.Size chooseClosestPreviewSize(List<Camera.Size> sizes, int desiredWidth, int desiredHeight) {
        int desiredArea = desiredWidth * desiredHeight;
        Camera.Size curSize = sizes.remove(0);
        int curArea = curSize.width * curSize.height;
        for (Camera.Size size : sizes) {
            if (size.width == size.height) {
                continue;
            }
            if ((size.width % 16 == 0) && (size.height % 16 == 0)) {
                if (Math.abs((size.width * size.height) - desiredArea) < Math.abs(curArea - desiredArea)) {
                    curSize = size;
                    curArea = curSize.width * curSize.height;
                }
            }
        }
        return curSize;
    }

    /**
     * Starts at the first size, which stays in the list unfiltered, then moves to any larger
     * non-square size whose sides are multiples of 16. For example, [1920×1080, 4032×3024] gives
     * 4032×3024, with area 12192768.
     */
    public final Camera.Size choosePictureSize(List<Camera.Size> sizes) {
        Camera.Size curSize = sizes.get(0);
        int curArea = curSize.width * curSize.height;

        for (Camera.Size size : sizes) {
            if (size.width == size.height) {
                continue;
            }
            if ((size.width % 16 == 0) && (size.height % 16 == 0)) {
                int newArea = size.width * size.height;
                if (newArea > curArea) {
                    curSize = size;
                    curArea = curSize.width * curSize.height;
                }
            }
        }

        return curSize;
    }

    /**
     * Returns and stores whether torch mode is now set. An unsupported mode leaves the parameters
     * untouched and gives false; any other supported non-torch mode is applied and also gives
     * false.
     */
    public boolean changeFlashMode(String flashMode) {
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(flashMode)) {
            return flashlightOn = false;
        }

        parameters.setFlashMode(flashMode);

        if (Objects.equals(flashMode, Camera.Parameters.FLASH_MODE_TORCH)) {
            return flashlightOn = true;
        }

        return flashlightOn = false;
    }

    public CallProfile getCallProfile() {
        return callProfile;
    }

    public int getCaptureHeight() {
        return captureHeight;
    }

    public int getCaptureWidth() {
        return captureWidth;
    }

    public String getDefaultFlashMode() {
        return defaultFlashMode;
    }

    public int getFreezeHeight() {
        return freezeHeight;
    }

    public int getFreezeWidth() {
        return freezeWidth;
    }

    /**
     * The ratio list is indexed by zoom step, so the entry at getMaxZoom() is the largest. Any
     * exception in the lookup falls back to 100.
     */
    public int getMaxZoomRatio() {
        try {
            return parameters.getZoomRatios().get(parameters.getMaxZoom());
        } catch (Exception e) {
            return MINIMUM_ZOOM_RATIO;
        }
    }

    public Camera.Parameters getParameters() {
        return parameters;
    }

    /**
     * Same lookup for the current zoom step, with the same fallback.
     */
    public int getZoomRatio() {
        try {
            return parameters.getZoomRatios().get(parameters.getZoom());
        } catch (Exception e) {
            return MINIMUM_ZOOM_RATIO;
        }
    }

    public boolean isFlashlightAvailable() {
        return flashlightAvailable;
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    public boolean isZoomSupported() {
        return parameters.isZoomSupported();
    }

    /**
     * Changing the profile here, or the parameters below, re-runs the full setup, so sizes, frame
     * rate, flash and focus are recomputed on the current Parameters.
     */
    public void setCallProfile(CallProfile callProfile) {
        this.callProfile = callProfile;

        updatePreviewSize(callProfile.getCapturingWidth(), callProfile.getCapturingHeight());
    }

    public void setParameters(Camera.Parameters parameters) {
        this.parameters = parameters;

        updatePreviewSize(callProfile.getCapturingWidth(), callProfile.getCapturingHeight());
    }

    /**
     * Only edits the Parameters object. If zoom is unsupported or no index is found, it stays
     * unchanged and a warning is logged.
     */
    public void setZoomRatio(int zoom) {
        if (!parameters.isZoomSupported()) {
            Timber.w("Zoom not supported.");
            return;
        }
        int zoomIndex = findZoomIndex(zoom);
        if (zoomIndex != -1) {
            parameters.setZoom(zoomIndex);
        } else {
            Timber.w("No valid zoom level found.");
        }
    }

    /**
     * Clamps the request to the range from 100 to the max ratio before matching. For example, with
     * ratios [100, 150, 200, 300], a request of 400 clamps to 300 and gives index 3; a request of
     * 50 clamps to 100 and gives index 0.
     */
    public final int findZoomIndex(int zoomRatio) {
        if (zoomRatio < MINIMUM_ZOOM_RATIO) {
            zoomRatio = MINIMUM_ZOOM_RATIO;
        } else if (zoomRatio > getMaxZoomRatio()) {
            zoomRatio = getMaxZoomRatio();
        }

        List<Integer> ratios = parameters.getZoomRatios();
        return indexOfClosestZoom(ratios, zoomRatio);
    }

    /**
     * Strict less-than keeps the lower index on ties. With [100, 150, 200, 300] and a target of
     * 250, both 200 and 300 are 50 away, so index 2 wins. An empty list gives -1.
     */
    public final int indexOfClosestZoom(List<Integer> ratios, int desiredZoom) {
        int minimum = Integer.MAX_VALUE;
        int index = -1;
        for (int i = 0; i < ratios.size(); i++) {
            int distance = Math.abs(ratios.get(i) - desiredZoom);
            if (distance < minimum) {
                minimum = distance;
                index = i;
            }
        }
        return index;
    }
}
