// Stand-in for the OpenTok Android SDK (video is a device and a cloud service): only the members
// the app calls, without a media engine. Sessions connect and publish locally and carry no media.
package com.opentok.android;

import android.view.View;

import java.nio.ByteBuffer;

/**
 * Frame only hands out sliced views of one buffer, with the planes stored back to back: Y takes
 * yStride*height bytes, and U and V each take uvStride*((height+1)/2) bytes. For example, 640x480
 * with strides 640 and 320 puts U at offset 307200 and V at 384000. Here recycle and destroy do
 * nothing.
 */
public abstract class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FIT = "STYLE_VIDEO_FIT";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    /**
     * One I420 video frame: the Y plane followed by the U and V planes.
     */
    public static class Frame {
        protected ByteBuffer buffer;
        protected int width;
        protected int height;
        protected int yStride;
        protected int uvStride;
        protected boolean mirroredX;
        protected byte[] metadata;

        public Frame(ByteBuffer buffer, int width, int height, int yStride, int uvStride) {
            this.buffer = buffer;
            this.width = width;
            this.height = height;
            this.yStride = yStride;
            this.uvStride = uvStride;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getYstride() {
            return yStride;
        }

        public int getUvStride() {
            return uvStride;
        }

        public int getYplaneSize() {
            return yStride * height;
        }

        public int getUVplaneSize() {
            return uvStride * ((height + 1) / 2);
        }

        public ByteBuffer getYplane() {
            ByteBuffer plane = buffer.duplicate();
            plane.position(0);
            plane.limit(getYplaneSize());
            return plane.slice();
        }

        public ByteBuffer getUplane() {
            ByteBuffer plane = buffer.duplicate();
            plane.position(getYplaneSize());
            plane.limit(getYplaneSize() + getUVplaneSize());
            return plane.slice();
        }

        public ByteBuffer getVplane() {
            ByteBuffer plane = buffer.duplicate();
            plane.position(getYplaneSize() + getUVplaneSize());
            plane.limit(getYplaneSize() + 2 * getUVplaneSize());
            return plane.slice();
        }

        public boolean isMirroredX() {
            return mirroredX;
        }

        public byte[] getMetadata() {
            return metadata;
        }

        public void recycle() {
        }

        public void destroy() {
        }
    }

    public abstract void onFrame(Frame frame);

    public abstract void setStyle(String key, String value);

    public abstract void onVideoPropertiesChanged(boolean videoEnabled);

    public abstract View getView();

    public abstract void onPause();

    public abstract void onResume();
}
