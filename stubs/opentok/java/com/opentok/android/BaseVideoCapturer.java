// Stand-in for the OpenTok Android SDK (video is a device and a cloud service): only the members
// the app calls, without a media engine. Sessions connect and publish locally and carry no media.
package com.opentok.android;

import java.nio.ByteBuffer;

public abstract class BaseVideoCapturer {
    public static final int ARGB = 0;
    public static final int NV21 = 1;
    public static final int NV12 = 2;
    public static final int I420 = 3;
    public static final int ABGR = 4;
    public static final int UNKNOWN = -1;

    public static class CaptureSettings {
        public int width;
        public int height;
        public int fps;
        public int expectedDelay;
        public int format;
    }

    public abstract void init();

    public abstract int startCapture();

    public abstract int stopCapture();

    public abstract void destroy();

    public abstract boolean isCaptureStarted();

    public abstract CaptureSettings getCaptureSettings();

    public abstract void onPause();

    public abstract void onResume();

    public void provideByteArrayFrame(byte[] data, int format, int width, int height, int rotation, boolean mirrorX) {
    }

    public void provideIntArrayFrame(int[] data, int format, int width, int height, int rotation, boolean mirrorX) {
    }

    public void provideBufferFrame(ByteBuffer data, int format, int width, int height, int rotation, boolean mirrorX) {
    }

    public void provideBufferFrame(ByteBuffer data, int format, int width, int height, int rotation, boolean mirrorX, byte[] metadata) {
    }
}
