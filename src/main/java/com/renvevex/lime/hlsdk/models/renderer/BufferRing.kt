/*
 * Hands out Buffers from a fixed array. A read returns the current slot only when its timestamp is
 * later than the caller's, and a write gets the first unlocked slot other than the current one.
 */
package com.renvevex.lime.hlsdk.models.renderer

class BufferRing(private val capacity: Int, val name: String) {

    private val buffers: Array<Buffer>

    private var current: Int = -1

    @Synchronized
    fun getReadBuffer(timeStamp: Long): BufferHandle? {
        val ts = timeStamp
        if (current != -1 && ts - (buffers[current]).timeStamp < 0) {
            return ReadBuffer(this, buffers[current])
        }
        return null
    }

    @Synchronized
    fun getWriteBuffer(): BufferHandle? {
        // With capacity 3 and current 1, the candidates are 2, 0 and 1; the current slot is always
        // skipped.
        for (i in current + 1..capacity + current) {
            val candidate = i % capacity
            if (!(buffers[candidate]).locked() && candidate != current) {
                return WriteBuffer(this, buffers[candidate])
            }
        }
        return null
    }

    @Synchronized
    fun setCurrent(toValue: Int) {
        current = toValue
    }

    init {
        buffers = Array(capacity, { Buffer(it) })
    }
}
