package com.renvevex.libyuv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.ByteBuffer;

/**
 * Camera frames (NV21, NV12) become upright I420 frames for the renderer.
 */
public class ImageTransformTest {
    // A 4x2 frame: Y is 1..8 row by row; one chroma row of two pairs.
    private static final byte[] Y = {1, 2, 3, 4, 5, 6, 7, 8};

    private static ByteBuffer frame(byte... chroma) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(Y.length + chroma.length);
        buffer.put(Y).put(chroma).position(0);
        return buffer;
    }

    private static byte[] convert(boolean nv21, int rotation, ByteBuffer src) {
        ByteBuffer dst = ByteBuffer.allocateDirect(12);
        if (nv21) {
            ImageTransform.rotateNV21toI420(src, 4, 2, rotation, dst);
        } else {
            ImageTransform.rotateNV12toI420(src, 4, 2, rotation, dst);
        }
        byte[] out = new byte[12];
        dst.get(out);
        return out;
    }

    @Test
    public void nv21RotatedAQuarterTurnBecomesUprightI420() {
        // NV21 chroma is V then U: pairs (V=50,U=10) and (V=60,U=20).
        byte[] out = convert(true, 90, frame((byte) 50, (byte) 10, (byte) 60, (byte) 20));
        // Clockwise: the 4x2 frame becomes 2x4; its first row is the old first column, bottom up.
        assertArrayEquals(new byte[] {5, 1, 6, 2, 7, 3, 8, 4, 10, 20, 50, 60}, out);
    }

    @Test
    public void nv12KeepsUBeforeVAndEveryRotationMovesPixels() {
        ByteBuffer src = frame((byte) 10, (byte) 50, (byte) 20, (byte) 60);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 50, 60}, convert(false, 0, src));
        assertArrayEquals(new byte[] {8, 7, 6, 5, 4, 3, 2, 1, 20, 10, 60, 50}, convert(false, 180, src));
        assertArrayEquals(new byte[] {4, 8, 3, 7, 2, 6, 1, 5, 20, 10, 60, 50}, convert(false, 270, src));
        // The source is read from its position, which is left where it was.
        assertEquals(0, src.position());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aRotationOffTheQuarterTurnsIsRefused() {
        convert(true, 45, frame((byte) 0, (byte) 0, (byte) 0, (byte) 0));
    }
}
