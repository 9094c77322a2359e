package com.renvevex.libballyhooj.comm

import java.nio.ByteBuffer
import timber.log.Timber

/**
 * Growable circular byte buffer. start marks the first uncommitted byte, location is the read
 * cursor, end is the write position, and size counts the bytes from start to end. Reads move only
 * location: commit() drops what was read, and reset() rewinds to start.
 */
class InfiniteBuffer(capacity: Int) {
    private var messageBuffer: ByteArray
    private var location: Int = 0
    private var start: Int = 0
    private var end: Int = 0
    private var size: Int = 0

    private var capacity: Int = capacity

    init {
        messageBuffer = ByteArray(capacity)
    }

    @Throws(BufferUnderflowException::class)
    private fun getBytes(numBytes: Int): ByteArray {
        // This checks only the total stored bytes. The branches below check against the bytes left
        // after location.
        if (numBytes > this.size) {
            throw BufferUnderflowException()
        }

        val returnBytes: ByteArray
        if (this.start <= this.end) { //Standard case when all of the data is stored in a continuous slice start <-> end

            if (this.location + numBytes > this.end) { //Check if we are requesting more cumulative data than exists
                throw BufferUnderflowException()
            }

            returnBytes = messageBuffer.copyOfRange(this.location, this.location + numBytes)
            this.location += numBytes
            if (this.location >= capacity) {
                this.location -= capacity
            }

        } else if (this.location >= this.start) { //Data wraps around and the read position is in the tail part
            // The comparison is strict, so a read ending exactly at capacity takes the split
            // branch with a second part of 0, leaving location at 0.
            if (location + numBytes < capacity) { //The requested slice fits before the end of the buffer
                returnBytes = messageBuffer.copyOfRange(location, location + numBytes)
                location += numBytes
                if (location >= capacity) {
                    location -= capacity
                }
            } else { //Slice location <-> capacity AND 0 <-> rest
                val firstPartLength = capacity - this.location
                val secondPartLength = numBytes - firstPartLength
                if (secondPartLength > this.end) {
                    throw BufferUnderflowException()
                }
                returnBytes = ByteArray(numBytes)

                System.arraycopy(messageBuffer, this.location, returnBytes, 0, firstPartLength)

                System.arraycopy(messageBuffer, 0, returnBytes, firstPartLength, secondPartLength)

                location = secondPartLength
            }

        } else { //The read position is in the head part, treat it like a continuous slice location <-> end
            if (this.location + numBytes > this.end) { //Check if we are requesting more cumulative data than exists
                throw BufferUnderflowException()
            }

            returnBytes = messageBuffer.copyOfRange(location, location + numBytes)
            this.location += numBytes
        }

        return returnBytes
    }

    private fun grow() {
        val buffer = this.messageBuffer
        val oldSize = capacity
        // Doubling unwraps the data to 0..size and rebases location. Example: capacity 8, start 6,
        // end 2, size 4, location 1 gives new location 4 - (2 - 1) = 3.
        capacity *= 2
        messageBuffer = ByteArray(capacity)
        Timber.v("growing buffer from $oldSize to $capacity")
        var tailLength: Int
        val headLength: Int
        if (start <= end) {

            System.arraycopy(buffer, start, messageBuffer, 0, size)
        } else {
            tailLength = oldSize - start
            headLength = end
            System.arraycopy(buffer, start, messageBuffer, 0, tailLength)
            System.arraycopy(buffer, 0, messageBuffer, tailLength, headLength)
        }

        if (location >= start) {
            location -= start
        } else {
            location = size - (end - location)
        }

        start = 0
        end = size
    }

    /**
     * Makes location the new start. Example: capacity 8, end 2, location 6 gives size 2 + (8 - 6)
     * = 4.
     */
    fun commit() {
        start = this.location
        if (this.end >= this.location) {
            this.size = this.end - this.location
        } else {
            this.size = this.end + (capacity - this.location)
        }
    }

    @get:Throws(BufferUnderflowException::class)
    val byte: Byte
        get() = getBytes(1)[0]

    @Throws(BufferUnderflowException::class)
    fun getInt(): Int {
        val bytes = getBytes(INT_BYTE_SIZE)
        try {
            // ByteBuffer reads big-endian, so bytes 00 00 01 02 give 258.
            return ByteBuffer.wrap(bytes).int
        } catch (e: NumberFormatException) {
            throw BufferUnderflowException()
        }

    }

    val theRest: ByteArray
        get() {
            return try {
                // On underflow this returns an empty array instead of throwing.
                getBytes(if (this.end >= this.location) this.end - this.location else this.end + (capacity - this.location))
            } catch (e: BufferUnderflowException) {
                Timber.d(e, "Exception when getting the rest -> return empty byte array")
                ByteArray(0)
            }

        }

    @JvmOverloads
    fun put(incoming: ByteArray, offset: Int = 0, length: Int = incoming.size) {
        // Using >= grows the buffer when it would become exactly full, so end never lands back on
        // start. The recursion repeats until the data fits, which requires capacity to be positive
        // because doubling 0 never makes room.
        if ((this.size + length) >= capacity) {
            this.grow()
            this.put(incoming, offset, length)
            return
        }

        if (this.end >= this.start) {
            if ((this.end + length) < capacity) { //Standard case data fits in a continuous slice end <-> approximate(start)
                System.arraycopy(incoming, offset, this.messageBuffer, this.end, length)
                this.end += length
            } else { //data doesn't fit in a continuous slice, split it up between the back-end of the buffer and the front-end
                val firstPartLength = capacity - this.end
                val secondPartLength = length - firstPartLength

                System.arraycopy(incoming, offset, this.messageBuffer, this.end, firstPartLength)

                System.arraycopy(incoming, offset + firstPartLength, this.messageBuffer, 0, secondPartLength)

                this.end = secondPartLength
            }
        } else { //standard case data fits in a continuous slice
            System.arraycopy(incoming, offset, this.messageBuffer, this.end, length)
            this.end += length
        }

        this.size += length
    }

    fun reset() {
        location = start
    }

    class BufferUnderflowException : Exception("Buffer Underflow")

    companion object {
        /**
         * 32 / 8 = 4 bytes.
         */
        private const val INT_BYTE_SIZE = Integer.SIZE / java.lang.Byte.SIZE
    }
}
