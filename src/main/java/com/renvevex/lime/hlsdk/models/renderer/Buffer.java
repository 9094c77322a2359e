package com.renvevex.lime.hlsdk.models.renderer;

import com.renvevex.lime.hlsdk.models.renderer.camera.ARMetaData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One slot of a BufferRing: an image of a given type and size in a direct byte buffer, with its
 * strides, rotation, mirroring, AR metadata and the time it was last written. Readers and the
 * writer mark the slot locked; the ring picks only unlocked slots to write.
 */
public class Buffer {

    public enum ImageEnum {
        I420,
        NV21,
        NV12,
        ARGB,
        ABGR,
        BGRA
    }

    private final int id;
    private int width;
    private int height;
    private int yStride;
    private int uvStride;
    private int rotation;
    private ImageEnum imageType = ImageEnum.I420;
    private boolean mirrorX = false;
    private boolean mirrorY = false;
    private ARMetaData arMetaData;
    private long timeStamp = -1L;
    private ByteBuffer data;
    private int size;

    private int readers = 0;
    private boolean writing = false;

    public Buffer(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setDimensions(int width, int height, int rotation, ImageEnum imageType) {
        setDimensions(width, height, width, (width + 1) / 2, rotation, imageType);
    }

    public void setDimensions(int width, int height, int yStride, int uvStride, int rotation,
                              ImageEnum imageType) {
        this.width = width;
        this.height = height;
        this.yStride = yStride;
        this.uvStride = uvStride;
        this.rotation = rotation;
        this.imageType = imageType;
        switch (imageType) {
            case I420:
                size = yStride * height + 2 * uvStride * ((height + 1) / 2);
                break;
            case NV21:
            case NV12:
                size = yStride * height + 2 * uvStride * ((height + 1) / 2);
                break;
            default:
                size = width * height * 4;
                break;
        }
    }

    /**
     * The data of the current size, grown when the dimensions need more room.
     */
    public synchronized ByteBuffer getData() {
        if (data == null || data.capacity() < size) {
            data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getYStride() {
        return yStride;
    }

    public int getUvStride() {
        return uvStride;
    }

    public int getRotation() {
        return rotation;
    }

    public ImageEnum getImageType() {
        return imageType;
    }

    public boolean getMirrorX() {
        return mirrorX;
    }

    public void setMirrorX(boolean mirrorX) {
        this.mirrorX = mirrorX;
    }

    public boolean getMirrorY() {
        return mirrorY;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mirrorY = mirrorY;
    }

    public ARMetaData getArMetaData() {
        return arMetaData;
    }

    public void setArMetaData(ARMetaData arMetaData) {
        this.arMetaData = arMetaData;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public synchronized void lockRead() {
        readers++;
    }

    public synchronized void unlockRead() {
        if (readers > 0) {
            readers--;
        }
    }

    public synchronized void lockWrite() {
        writing = true;
    }

    /**
     * Ends a write: the frame is stamped so readers holding an older time stamp pick it up.
     */
    public synchronized void unlockWrite() {
        writing = false;
        timeStamp = System.nanoTime();
    }

    public synchronized boolean locked() {
        return writing || readers > 0;
    }
}
