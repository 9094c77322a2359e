// Stand-in for the OpenTok Android SDK (video is a device and a cloud service): only the members
// the app calls, without a media engine. Sessions connect and publish locally and carry no media.
package com.opentok.android;

import java.nio.ByteBuffer;

public abstract class BaseAudioDevice {

    public enum OutputMode {
        SpeakerPhone,
        Handset
    }

    public enum BluetoothState {
        Connected,
        Disconnected
    }

    public static class AudioSettings {
        public int sampleRate;
        public int numChannels;

        public AudioSettings(int sampleRate, int numChannels) {
            this.sampleRate = sampleRate;
            this.numChannels = numChannels;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getNumChannels() {
            return numChannels;
        }
    }

    /**
     * Exchanges audio samples between the device and the (absent) media engine.
     */
    public static class AudioBus {
        private final BaseAudioDevice device;

        public AudioBus(BaseAudioDevice device) {
            this.device = device;
        }

        public void writeCaptureData(ByteBuffer data, int numberOfSamples) {
        }

        /** Silence, as the samples fall due at the render rate (no one is heard). */
        public int readRenderData(ByteBuffer data, int numberOfSamples) {
            int bytes = Math.min(data.remaining(), numberOfSamples * 2);
            data.duplicate().put(new byte[bytes]); // filled in place, as the engine fills the direct buffer
            try {
                Thread.sleep(numberOfSamples * 1000L / device.getRenderSettings().getSampleRate());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return bytes / 2;
        }
    }

    private final AudioBus audioBus = new AudioBus(this);
    private OutputMode outputMode = OutputMode.SpeakerPhone;

    public abstract boolean initCapturer();

    public abstract boolean startCapturer();

    public abstract boolean stopCapturer();

    public abstract boolean destroyCapturer();

    public abstract boolean initRenderer();

    public abstract boolean startRenderer();

    public abstract boolean stopRenderer();

    public abstract boolean destroyRenderer();

    public abstract int getEstimatedCaptureDelay();

    public abstract int getEstimatedRenderDelay();

    public abstract AudioSettings getCaptureSettings();

    public abstract AudioSettings getRenderSettings();

    public abstract void onPause();

    public abstract void onResume();

    public boolean setOutputMode(OutputMode mode) {
        outputMode = mode;
        return true;
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }

    public BluetoothState getBluetoothState() {
        return BluetoothState.Disconnected;
    }

    public AudioBus getAudioBus() {
        return audioBus;
    }
}
