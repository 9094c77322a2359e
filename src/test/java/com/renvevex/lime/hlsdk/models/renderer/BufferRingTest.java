package com.renvevex.lime.hlsdk.models.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Frames pass from the camera or network to the renderer through a ring of buffers: the writer
 * never touches the frame on show or one being read, and the reader gets each new frame once.
 */
public class BufferRingTest {

    private static BufferHandle write(BufferRing ring, int width, int height) {
        BufferHandle handle = ring.getWriteBuffer();
        assertNotNull(handle);
        handle.getBuffer().setDimensions(width, height, 0, Buffer.ImageEnum.I420);
        handle.getBufferData().position(0);
        handle.getBufferData().put(new byte[width * height * 3 / 2]);
        handle.release();
        return handle;
    }

    @Test
    public void theReaderGetsTheNewestFrameOnce() {
        BufferRing ring = new BufferRing(3, "test");
        assertNull(ring.getReadBuffer(-1L));

        write(ring, 4, 2);
        BufferHandle second = write(ring, 8, 4);

        BufferHandle read = ring.getReadBuffer(-1L);
        assertNotNull(read);
        assertEquals(second.getId(), read.getId());
        assertEquals(8, read.getBuffer().getWidth());
        // I420: 8x4 luma and two 4x2 chroma planes.
        assertEquals(48, read.getBuffer().getData().capacity());
        long seen = read.getBuffer().getTimeStamp();
        read.release();

        assertNull(ring.getReadBuffer(seen));
    }

    @Test
    public void theWriterSkipsTheFrameOnShowAndFramesBeingRead() {
        BufferRing ring = new BufferRing(2, "test");
        BufferHandle shown = write(ring, 4, 2);
        BufferHandle read = ring.getReadBuffer(-1L);

        BufferHandle next = ring.getWriteBuffer();
        assertNotNull(next);
        assertNotEquals(shown.getId(), next.getId());
        next.release();

        // The newest frame is now being read and the other slot is the one on show: nothing left.
        BufferHandle reading = ring.getReadBuffer(-1L);
        assertNull(ring.getWriteBuffer());
        reading.release();
        read.release();
        // A second release never unlocks twice.
        reading.release();
        assertNotNull(ring.getWriteBuffer());
    }
}
