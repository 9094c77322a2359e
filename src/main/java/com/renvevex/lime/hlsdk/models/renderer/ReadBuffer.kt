/*
 * Read-locks the buffer on creation; release unlocks it once and then sets inUse, so repeat calls
 * skip unlocking.
 */
package com.renvevex.lime.hlsdk.models.renderer

class ReadBuffer(ring: BufferRing, buffer: Buffer) :
    BufferHandle(ring, buffer) {

    init {
        buffer.lockRead()
    }

    override fun release() {
        if (!inUse) {
            buffer.unlockRead()
            inUse = true
        }
    }
}
