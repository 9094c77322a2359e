/*
 * Holds a buffer's write lock from construction; the first release unlocks it and makes it the
 * ring's current buffer.
 */
package com.renvevex.lime.hlsdk.models.renderer

class WriteBuffer (
    ring: BufferRing,
    buffer: Buffer
) : BufferHandle(ring, buffer) {

    init {
        buffer.lockWrite()
    }

    override fun release() {
        if (!inUse) {
            buffer.unlockWrite()
            ring.setCurrent(buffer.id)
            inUse = true
        }
    }

}
