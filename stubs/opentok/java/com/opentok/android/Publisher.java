// Stand-in for the OpenTok Android SDK (video is a device and a cloud service): only the members
// the app calls, without a media engine. Sessions connect and publish locally and carry no media.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public enum CameraCaptureResolution {
        LOW,
        MEDIUM,
        HIGH,
        HIGH_1080P
    }

    public enum CameraCaptureFrameRate {
        FPS_1,
        FPS_7,
        FPS_15,
        FPS_30
    }

    protected Publisher(Context context, String name, BaseVideoCapturer capturer, BaseVideoRenderer renderer) {
        super(context, name, capturer, renderer);
    }

    public static class Builder {
        private final Context context;
        private String name;
        private BaseVideoCapturer capturer;
        private BaseVideoRenderer renderer;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder capturer(BaseVideoCapturer capturer) {
            this.capturer = capturer;
            return this;
        }

        public Builder renderer(BaseVideoRenderer renderer) {
            this.renderer = renderer;
            return this;
        }

        public Publisher build() {
            return new Publisher(context, name, capturer, renderer);
        }
    }
}
