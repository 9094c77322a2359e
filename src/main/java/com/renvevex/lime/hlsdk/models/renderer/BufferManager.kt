/*
 * Routes video frames into BufferRing instances and reads them back for rendering. Camera NV21 and
 * YUV_420_888 images are rotated into I420 in the local ring, remote I420 frames are copied into a
 * ring per stream id, and bitmaps go into the ARGB ring, each into a slot taken with
 * getWriteBuffer. readFromRing picks the ring from a Renderable's input type and stream, and
 * passes any newer buffer to BufferHelper.updateRenderable. Remote writes and reads do nothing
 * until addRemoteBuffer has created that stream's ring.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import com.opentok.android.BaseVideoRenderer
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.models.renderer.camera.ARMetaData
import java.nio.ByteBuffer
import java.util.Arrays
import timber.log.Timber

object BufferManager {

    /**
     * Size of the frames the blackout methods write: 128 by 128 gives 16384 Y bytes, 24576 bytes
     * of I420 and 65536 bytes of ARGB.
     */
    const val blackWidth = 128
    const val blackHeight = 128
    const val remoteRingSize = 3
    const val argbRingSize = 2
    val localI420Ring: BufferRing
    val argbRing: BufferRing
    val arRing: BufferRing
    /**
     * Rings for remote streams, keyed by stream id; an entry exists only between addRemoteBuffer
     * and removeRemoteBuffer.
     */
    private val remoteRings = HashMap<String, BufferRing>()

    /*
    we need these in order to edge copy the yuv into the ringbuffer
     */
    private var nv21Buffer = Buffer(-1)
    private val yuv420Buffer = Buffer(-1)

    init {
        localI420Ring = BufferRing(remoteRingSize, "local")
        argbRing = BufferRing(argbRingSize, "argb")
        arRing = BufferRing(remoteRingSize, "ar")
    }

    fun createBlackArgbBytes(): ByteArray {
        val bufferSize = 4 * blackWidth * blackHeight
        val buff = ByteArray(bufferSize)
        Arrays.fill(buff, 0.toByte())
        return buff
    }

    /**
     * Calling this again for the same stream id replaces its ring with a new, empty one.
     */
    fun addRemoteBuffer(streamId: String) {
        val remoteRing = BufferRing(remoteRingSize, "remote:$streamId")
        remoteRings[streamId] = remoteRing
    }


    fun createBlackYuvBytes(): ByteArray {
        return BufferHelper.getYuvBlackByteArray(blackWidth, blackHeight)
    }

    /**
     * Write a black SquareBuffer of given imageType
     */
    fun blackoutBuffer(imageType: Buffer.ImageEnum?) {
        if (imageType == null) {
            Timber.w("blackoutBuffer with null imageType")
            return
        }
        val buff: ByteArray
        // The three 4-byte layouts get zeroed ARGB bytes and every other type gets the I420 black
        // pattern. Below, only I420 and the ARGB family map to a ring, so any other type writes
        // nothing.
        if (imageType == Buffer.ImageEnum.ARGB || imageType == Buffer.ImageEnum.ABGR
            || imageType == Buffer.ImageEnum.BGRA
        ) {
            buff = createBlackArgbBytes()
        } else {
            buff = BufferHelper.getYuvBlackByteArray(blackWidth, blackHeight)
        }
        val ring = when (imageType) {
            Buffer.ImageEnum.I420 -> localI420Ring
            Buffer.ImageEnum.ARGB, Buffer.ImageEnum.ABGR, Buffer.ImageEnum.BGRA -> argbRing
            else -> {
                Timber.w("blackoutBuffer: non handled image type: $imageType")
                null
            }
        }
        // getWriteBuffer returns null when every slot except the current one is locked, and the
        // black frame is then dropped.
        val handle = ring?.getWriteBuffer()
        if (handle != null) {
            handle.buffer.setDimensions(blackWidth, blackHeight, 0, imageType)
            val data = handle.bufferData
            // Position 0 before the put so the black bytes start the slot, and rewind afterwards
            // so the next reader starts at the beginning.
            data.position(0)
            data.put(buff)
            data.rewind()
            handle.release()
        }
    }

    /**
     * Write a black buffer to remote ringBuffer.
     */
    fun blackoutRemoteBuffers() {
        val buff = BufferHelper.getYuvBlackByteArray(blackWidth, blackHeight)
        for (ring in remoteRings.values) {
            val handle = ring.getWriteBuffer()
            handle?.run {
                this.buffer.setDimensions(blackWidth, blackHeight, 0, Buffer.ImageEnum.I420)
                val data = this.bufferData
                data.position(0)
                data.put(buff)
                data.rewind()
                this.release()
            }
        }
    }

    fun getI420Ring(streamId: String): BufferRing? {
        return remoteRings[streamId]
    }

    /**
     * NV21 renderables read the local I420 ring because NV21 input is stored there as I420. A
     * handle comes back only when the ring's current buffer is newer than renderable.timeStamp;
     * updateRenderable then copies that timestamp, so the same frame is not handed over twice.
     */
    fun readFromRing(renderable: Renderable) {
        val handle: BufferHandle?
        when (renderable.inputImageType) {
            Buffer.ImageEnum.I420 -> handle = if (renderable.isLocal) {
                localI420Ring.getReadBuffer(renderable.timeStamp)
            } else {
                val remoteRing = remoteRings[renderable.streamId]
                remoteRing?.getReadBuffer(renderable.timeStamp)
            }
            Buffer.ImageEnum.NV21 -> handle = localI420Ring.getReadBuffer(renderable.timeStamp)
            Buffer.ImageEnum.ARGB -> handle = argbRing.getReadBuffer(renderable.timeStamp)
            else -> {
                Timber.w("readFromRing: non handled image type: ${renderable.inputImageType}")
                handle = null
            }
        }
        handle?.let {
            BufferHelper.updateRenderable(renderable, it)
        }
    }

    fun removeRemoteBuffer(streamId: String) {
        remoteRings.remove(streamId)
    }


    /**
     * The slot's dimensions come from the resized bitmap, not the input. getPixels yields one
     * packed int per pixel, and asIntBuffer writes them through a view of the slot's bytes.
     */
    fun writeARGBToRing(image: Bitmap, imageType: Buffer.ImageEnum) {
        val bitmap = PictureManager.getInstance().resizeForDisplaying(image)
        val width = bitmap.width
        val height = bitmap.height
        val handle = argbRing.getWriteBuffer()
        if (handle != null) {
            handle.buffer.setDimensions(width, height, 0, imageType)
            //ARGB images always need to be mirrored
            handle.buffer.setMirrorX(true)
            handle.buffer.setMirrorY(false)
            val data = handle.bufferData
            val buffer = data.asIntBuffer()
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            buffer.put(pixels)
            data.rewind()
            handle.release()
        }
    }

    /**
     * Every path ends with frame.destroy(), whether the stream has no ring, no slot is free or the
     * copy succeeds, so the caller must not use the frame afterwards.
     */
    fun writeI420ToRing(streamId: String, frame: BaseVideoRenderer.Frame) {
        val ring = remoteRings[streamId]
        if (ring != null) {
            val outputImageType = Buffer.ImageEnum.I420
            val handle = ring.getWriteBuffer()
            if (handle != null) {
                val buff = handle.buffer
                buff.setDimensions(
                    frame.width,
                    frame.height,
                    frame.ystride,
                    frame.uvStride,
                    0,
                    outputImageType
                )
                val data = handle.bufferData
                data.position(0)
                // When the Y stride differs from the width, the planes are packed one after
                // another into a new buffer of yplaneSize + 2 * uVplaneSize bytes; otherwise the
                // frame's own buffer is copied as it is.
                val inputBuffer: ByteBuffer =
                    if (frame.width != frame.ystride) {
                        //Copy the Y plane
                        val inputBufferSize = frame.yplaneSize + 2 * frame.uVplaneSize
                        val inputYuvBuffer = ByteBuffer.allocate(inputBufferSize)
                        inputYuvBuffer.put(frame.yplane)
                        //Copy the U plane
                        inputYuvBuffer.put(frame.uplane)
                        //Copy the V plane
                        inputYuvBuffer.put(frame.vplane)
                        inputYuvBuffer
                    } else {
                        frame.buffer
                    }
                // clear() resets position to 0 and limit to capacity, so the put below copies the
                // whole input even though packing left the position at the end.
                inputBuffer.clear()
                //Copy the input (which is in I420 format) to the output buffer
                data.put(inputBuffer)
                data.position(0)
                handle.release()
                frame.destroy()
            } else {
                frame.destroy()
            }
        } else {
            frame.destroy()
        }
    }

    /**
     * The camera bytes go into the shared nv21Buffer and are converted to I420, with the requested
     * rotation, into a free local slot; when no slot is free the frame is dropped.
     */
    fun writeNV21ToRing(
        data: ByteArray,
        width: Int,
        height: Int,
        rotation: Int
    ) {
        val handle = localI420Ring.getWriteBuffer()
        if (handle != null) {
            val inputImageType = Buffer.ImageEnum.NV21
            nv21Buffer.setDimensions(width, height, rotation, inputImageType)
            val nv21Data = nv21Buffer.data
            nv21Data.position(0)
            nv21Data.put(data)
            nv21Data.position(0)
            // A quarter turn swaps the output sides: a 640 by 480 frame at rotation 90 is stored
            // as 480 by 640.
            if (rotation == 90 || rotation == 270) {
                handle.buffer.setDimensions(
                    nv21Buffer.height,
                    nv21Buffer.width,
                    nv21Buffer.rotation,
                    Buffer.ImageEnum.I420
                )
            } else {
                handle.buffer.setDimensions(
                    nv21Buffer.width,
                    nv21Buffer.height,
                    nv21Buffer.rotation,
                    Buffer.ImageEnum.I420
                )
            }
            BufferHelper.rotateBuffer(
                nv21Data,  //Buffer to rotate from
                handle.bufferData,  //Buffer to rotate into
                BufferImageInfo(width, height, rotation, inputImageType)
            )

            // Slots are reused, so AR metadata left by an earlier YUV_420_888 write is cleared
            // here.
            handle.buffer.setArMetaData(null)
            handle.release()
        }
    }

    class BufferImageInfo(
        val width: Int,
        val height: Int,
        val rotation: Int,
        val inputImageType: Buffer.ImageEnum
    )

    /*
    rotates and mirrors a YUV420 image into the local ring
     */
    fun writeYUV420ImageToLocalRing(
        img: Image,
        arMetaData: ARMetaData,
        mirrorX: Boolean,
        mirrorY: Boolean,
        rotation: Int
    ) {
        if (img.format != ImageFormat.YUV_420_888) {
            throw IllegalArgumentException("image format is not YUV420")
        }
        /**
         * From here on, every exit goes through the finally block that releases this handle,
         * including the early return for an unsupported layout and any exception.
         */
        val handle = localI420Ring.getWriteBuffer() ?: return

        try {
            val width = img.width
            val height = img.height
            val inputImageFormat =
                PictureManager.getInstance().getYUV420ImageFormat(img)
            if ((inputImageFormat != Buffer.ImageEnum.I420)
                && (inputImageFormat != Buffer.ImageEnum.NV21)
            ) {
                Timber.w("Unsupported image format: $inputImageFormat")
                return
            }
            //Copy the image into the intermediate buffer
            yuv420Buffer.setDimensions(width, height, rotation, Buffer.ImageEnum.NV21)
            val bufferCopy = yuv420Buffer.data
            bufferCopy.position(0)
            PictureManager.getInstance().copyYUV420ImageToBuffer(img, bufferCopy)
            bufferCopy.position(0)

            if ((rotation == 90 || rotation == 270)) handle.buffer.setDimensions(
                yuv420Buffer.height,
                yuv420Buffer.width,
                yuv420Buffer.rotation, Buffer.ImageEnum.I420
            )
            else handle.buffer.setDimensions(
                yuv420Buffer.width,
                yuv420Buffer.height,
                yuv420Buffer.rotation, Buffer.ImageEnum.I420
            )

            //Create the buffer info
            val info = BufferImageInfo(
                width,
                height,
                rotation,
                Buffer.ImageEnum.NV12
            )
            //rotate buffers
            BufferHelper.rotateBuffer(
                bufferCopy,  //Buffer to rotate from
                handle.bufferData,  //Buffer to rotate into
                info
            )

            handle.buffer.setMirrorX(mirrorX)
            handle.buffer.setMirrorY(mirrorY)
            handle.buffer.setArMetaData(arMetaData)
        } catch (e: Exception) {
            Timber.e(e, "ANDRSDK-1153 error writing to ring")
        } finally {
            handle.release()
        }
    }
}
