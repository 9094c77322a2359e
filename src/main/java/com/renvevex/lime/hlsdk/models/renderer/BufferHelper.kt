package com.renvevex.lime.hlsdk.models.renderer

import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libyuv.ImageTransform
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import java.nio.ByteBuffer
import java.util.Arrays

object BufferHelper {
    /**
     * Passes the buffer's AR metadata to the video manager when the buffer belongs to the local stream
     * of an AR telestration receiver.
     */
    fun updateArMetaData(streamId: String, image: Buffer) {
        if (HLGssVideoManager.isArTelestrationEnabled && HLGssVideoManager.localRoleType.value == RoleType.RECEIVER &&
            streamId == HLGssVideoManager.localParticipant.openTokStreamId && image.arMetaData != null
        ) {
            HLGssVideoManager.setArMetaData(image.arMetaData!!)
        }

    }

    /**
     * Returns a black frame in a 4:2:0 layout: the Y plane is width*height bytes and the chroma
     * data adds half that again. For example, 128x128 gives 16384 Y bytes and 24576 in total.
     */
    fun getYuvBlackByteArray(width: Int, height: Int): ByteArray {
        val yPlaneSize = width * height
        val bufferSize = yPlaneSize * 3 / 2
        val buff = ByteArray(bufferSize)
        Arrays.fill(buff, 0, yPlaneSize, 0.toByte()) // make Y plane black
        // 128 is the neutral value for U and V, so with Y at 0 the frame is black with no colour
        // tint.
        Arrays.fill(buff, yPlaneSize, bufferSize, 128.toByte()) //make uV plane to be black+neutral
        return buff
    }


    /*
    rotate buffer
     */
    fun rotateBuffer(
        dataIn: ByteBuffer,
        dataOut: ByteBuffer,
        imageInfo: BufferManager.BufferImageInfo
    ) {
        val outputImageType = Buffer.ImageEnum.I420
        Buffer(0)
            .setDimensions(imageInfo.width, imageInfo.height, imageInfo.rotation, outputImageType)
        //apply rotation
        when (imageInfo.inputImageType) {
            // Only NV12 and NV21 input is accepted, and anything else throws. The output is always
            // I420.
            Buffer.ImageEnum.NV12 -> ImageTransform.rotateNV12toI420(
                dataIn,  //input
                imageInfo.width, imageInfo.height, imageInfo.rotation,
                dataOut
            ) //output
            Buffer.ImageEnum.NV21 -> ImageTransform.rotateNV21toI420(
                dataIn,  //input
                imageInfo.width, imageInfo.height, imageInfo.rotation,
                dataOut
            ) //output
            else -> throw IllegalArgumentException("We only handle NV12 and NV21")
        }
    }

    /**
     * The timestamp is advanced even when the image type doesn't match. This stops getReadBuffer
     * from handing out the same frame again.
     */
    fun updateRenderable(renderable: Renderable, handle: BufferHandle) {
        val buffer = handle.buffer
        if (buffer.imageType == renderable.inputImageType) {
            renderable.updateWithHandle(handle)
        }
        renderable.timeStamp = buffer.timeStamp
        updateArMetaData(
            renderable.streamId,
            buffer
        ) //update AR metadata only if streamId is the local stream
        // Release only after the copy and the metadata read, since both use handle.buffer.
        handle.release()
    }
}
