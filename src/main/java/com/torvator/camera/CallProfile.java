package com.torvator.camera;

/**
 * The video quality a call captures at, lowest first, so a profile's ordinal can be compared
 * against a device limit.
 */
public enum CallProfile {
    AUDIO_PLUS(320, 240, 5),
    SD(640, 480, 15),
    HD(1280, 720, 15);

    private final int capturingWidth;
    private final int capturingHeight;
    private final int capturingFPS;

    CallProfile(int capturingWidth, int capturingHeight, int capturingFPS) {
        this.capturingWidth = capturingWidth;
        this.capturingHeight = capturingHeight;
        this.capturingFPS = capturingFPS;
    }

    public int getCapturingWidth() {
        return capturingWidth;
    }

    public int getCapturingHeight() {
        return capturingHeight;
    }

    public int getCapturingFPS() {
        return capturingFPS;
    }

    public int getOrdinal() {
        return ordinal();
    }
}
