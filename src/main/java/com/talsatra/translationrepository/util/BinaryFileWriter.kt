/*
 * Copies an input stream into the wrapped output stream and returns the byte count. write closes
 * the input when done but leaves the output open until close is called.
 */
package com.talsatra.translationrepository.util

import java.io.BufferedInputStream
import java.io.InputStream
import java.io.OutputStream

class BinaryFileWriter(
    private val outputStream: OutputStream
) : AutoCloseable {

    override fun close() {
        outputStream.close()
    }

    fun write(inputStream: InputStream): Long {
        val data = ByteArray(1024)
        var total: Long = 0
        var count = 0

        return BufferedInputStream(inputStream).use {
            // read returns -1 at end of stream. For example, 2500 bytes arrive as chunks of 1024,
            // 1024 and 452.
            while (it.read(data).also { count = it } != -1) {
                total += count
                outputStream.write(data, 0, count)
            }
            total
        }
    }
}
