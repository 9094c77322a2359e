package com.torvator.camera;

/**
 * What a camera is opened with: the camera id and the call profile to capture at.
 */
public class HLCameraSetup {
    private int cameraId;
    public CallProfile callProfile;

    public HLCameraSetup(int cameraId, CallProfile callProfile) {
        this.cameraId = cameraId;
        this.callProfile = callProfile;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public CallProfile getCallProfile() {
        return callProfile;
    }

    public void setCallProfile(CallProfile callProfile) {
        this.callProfile = callProfile;
    }
}
