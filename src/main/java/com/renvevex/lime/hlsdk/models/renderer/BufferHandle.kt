/*
 * Wraps a Buffer owned by a BufferRing, exposing its id and data; subclasses define release.
 */
package com.renvevex.lime.hlsdk.models.renderer

import java.nio.ByteBuffer

abstract class BufferHandle internal constructor(internal val ring: BufferRing, val buffer: Buffer) {
    var inUse: Boolean = false

    val id: Int
        get() = buffer.id

    val bufferData: ByteBuffer
        get() = buffer.data

    abstract fun release()
}
