package com.renvevex.libyuv;

import java.nio.ByteBuffer;

/**
 * Converts semi-planar YUV 4:2:0 frames (NV12: U then V interleaved; NV21: V then U) to planar
 * I420 (Y, then U, then V), rotating them clockwise by 0, 90, 180 or 270 degrees on the way. A 90
 * or 270 rotation swaps the output's width and height. Both buffers are read and written from their
 * current positions, which are left unchanged.
 */
public final class ImageTransform {

    private ImageTransform() {
    }

    public static void rotateNV12toI420(ByteBuffer src, int width, int height, int rotation, ByteBuffer dst) {
        rotateSemiPlanarToI420(src, width, height, rotation, dst, 0, 1);
    }

    public static void rotateNV21toI420(ByteBuffer src, int width, int height, int rotation, ByteBuffer dst) {
        rotateSemiPlanarToI420(src, width, height, rotation, dst, 1, 0);
    }

    private static void rotateSemiPlanarToI420(ByteBuffer src, int width, int height, int rotation,
                                               ByteBuffer dst, int uOffset, int vOffset) {
        int degrees = ((rotation % 360) + 360) % 360;
        if (degrees % 90 != 0) {
            throw new IllegalArgumentException("rotation must be a multiple of 90: " + rotation);
        }
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int srcBase = src.position();
        int srcChroma = srcBase + width * height;
        int dstY = dst.position();
        int dstU = dstY + width * height;
        int dstV = dstU + chromaWidth * chromaHeight;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst.put(dstY + target(x, y, width, height, degrees), src.get(srcBase + y * width + x));
            }
        }
        for (int y = 0; y < chromaHeight; y++) {
            for (int x = 0; x < chromaWidth; x++) {
                int pair = srcChroma + y * chromaWidth * 2 + x * 2;
                int index = target(x, y, chromaWidth, chromaHeight, degrees);
                dst.put(dstU + index, src.get(pair + uOffset));
                dst.put(dstV + index, src.get(pair + vOffset));
            }
        }
    }

    /**
     * Index in the rotated plane of the pixel at x, y of a width x height plane.
     */
    private static int target(int x, int y, int width, int height, int degrees) {
        switch (degrees) {
            case 90:
                return x * height + (height - 1 - y);
            case 180:
                return (height - 1 - y) * width + (width - 1 - x);
            case 270:
                return (width - 1 - x) * height + y;
            default:
                return y * width + x;
        }
    }
}
