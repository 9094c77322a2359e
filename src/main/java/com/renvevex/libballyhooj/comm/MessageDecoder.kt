/*
 * Parses a framed message from a ByteBuffer or an InputStream. The frame is a block of
 * CRLF-separated "key: value" headers ended by a blank line, then exactly Message-Length bytes of
 * XML-RPC text (optionally deflated), then, for multipart messages, a run of payloads each closed
 * by the boundary string. decode runs these stages in that order. Every stage reads either through
 * the byte-at-a-time readUntil scanner or through a sized read, each wrapped in a ReadBlock lambda
 * so buffer and stream inputs share one core. Buffer variants rewind to their start position when
 * a read fails, so a caller can retry once more bytes arrive. When a streamed message carries a
 * stream id, its multipart bytes are not read during decode but later by readRelayingPayload.
 */
package com.renvevex.libballyhooj.comm

import com.renvevex.libballyhooj.comm.models.BaseMessage2
import com.renvevex.libballyhooj.comm.models.ErrorResponse
import com.renvevex.libballyhooj.comm.models.MethodCall2
import com.renvevex.libballyhooj.comm.models.ValueMessage
import com.renvevex.libballyhooj.exceptions.BallyhooException
import com.renvevex.librcl.RelayInputStream
import org.xmlrpc.android.MethodCall
import timber.log.Timber
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.zip.DataFormatException
import java.util.zip.Inflater

/**
 * Class used to decode byte stream into Ballyhoo message
 */
class MessageDecoder {

    companion object {
        /**
         * Initial size of the InfiniteBuffer that collects scanned bytes, and the chunk size used
         * for each inflate call.
         */
        private const val BYTE_BUFFER_CAPACITY = 1024
        /**
         * Upper bound checked twice: against the declared Message-Length before any payload is
         * read, and against the running inflated size in decodeMessage.
         */
        private const val MAX_MESSAGE_LENGTH: Int = 1024 * 1024 * 10 // 10 MB

        private const val HEADER_ENCODING = "encoding"
        private const val HEADER_MESSAGE_LENGTH = "message-length"
    }

    /**
     * Turns decoded XML text into a MethodCall, a BallyhooException or a plain value; decodeXMLRPC
     * treats a null result as malformed input.
     */
    private val ballyhooSerializer = BallyhooSerializer()

    /**
     * Exception thrown when there are not enough bytes for a complete transmittable
     */
    class IncompleteMessageException(message: String = "Incomplete Message") : Exception(message)

    /**
     * Exception thrown when the transmittable is malformed in some way
     */
    class MalformedMessageException(message: String = "Malformed Message") : Exception(message)

    /**
     * Exception thrown when the decoder does not recognize the provided encoding
     */
    class InvalidEncodingException(message: String = "Invalid Encoding") : Exception(message)

    /**
     * Receives the header block with the final CRLF CRLF already removed, so the last line has no
     * trailing CRLF. For "Encoding: deflate\r\nMessage-Length: 42", the loop yields only
     * "Encoding: deflate". The next readUntil finds no CRLF, rewinds, and leaves "Message-Length:
     * 42" for the leftover step below.
     */
    private fun buildHeaders(headerBytes: ByteArray): Map<String, Any> {
        val headers = hashMapOf<String, Any>()
        val buffer = ByteBuffer.wrap(headerBytes)

        var bytes = readUntil(buffer, "\r\n")
        while (bytes != null) {
            // Splitting with limit 2 keeps any further colons inside the value, so
            // "Multipart-Boundary: a:b" stores "a:b".
            val parts = String(bytes).split(":", limit = 2)
            putHeader(headers, parts[0], parts[1])
            bytes = readUntil(buffer, "\r\n")
        }

        // Whatever follows the last CRLF is the final header line, because the failed readUntil
        // rewound the buffer to its start.
        if ((buffer.limit() - buffer.position()) > 0) {
            bytes = ByteArray(buffer.limit() - buffer.position())
            buffer.get(bytes)

            val parts = String(bytes).split(":", limit = 2)
            putHeader(headers, parts[0], parts[1])
        }
        return headers
    }

    private fun putHeader(headers: HashMap<String, Any>, rawKey: String, rawValue: String) {
        // Keys are trimmed and lowercased, so "Message-Length" and "message-length " both land on
        // the same key. A repeated key keeps its last value.
        val key = rawKey.trim().lowercase()
        val value = rawValue.trim()
        headers[key] = if (key == HEADER_MESSAGE_LENGTH) {
            // Only message-length is stored as an Int; a non-numeric value throws
            // NumberFormatException out of header parsing.
            value.toInt()
        } else {
            value
        }
    }

    @Throws(IncompleteMessageException::class, MalformedMessageException::class)
    fun decode(buffer: ByteBuffer): BaseMessage2 {
        // headers
        val headers = getHeaders(buffer) as HashMap<String, Any>
        // decodeXMLRPC reads this value to know how many payload bytes follow, so a frame without
        // it is rejected before any payload is consumed.
        if (!headers.containsKey(HEADER_MESSAGE_LENGTH)) {
            throw MalformedMessageException("Missing Message-Length header")
        }

        // xml-rpc
        val xmlrpc = decodeXMLRPC(buffer, headers)
        // The buffer position now sits just past the XML-RPC payload, which is where any multipart
        // section begins.
        val transmittable = buildTransmittable(xmlrpc, headers)

        // multipart?
        readMultipartPayloads(transmittable, buffer)

        return transmittable
    }

    @Throws(IncompleteMessageException::class, MalformedMessageException::class)
    fun decode(stream: InputStream): BaseMessage2 {
        // headers
        val headers = getHeaders(stream) as HashMap<String, Any>
        if (!headers.containsKey(HEADER_MESSAGE_LENGTH)) {
            throw MalformedMessageException("Missing Message-Length header")
        }

        // xml-rpc
        val xmlrpc = decodeXMLRPC(stream, headers)
        val transmittable = buildTransmittable(xmlrpc, headers)

        // multipart?
        readMultipartPayloads(transmittable, stream)

        return transmittable
    }

    @Throws(IncompleteMessageException::class)
    fun getHeaders(buffer: ByteBuffer): Map<String, Any> {
        // A buffer without a blank line yet is reported as incomplete, and readUntil has already
        // restored its position, so the same call can be repeated after more bytes are appended.
        val headerBytes = readUntil(buffer, "\r\n\r\n") ?: throw IncompleteMessageException("Incomplete headers")
        return buildHeaders(headerBytes)
    }

    @Throws(IncompleteMessageException::class)
    fun getHeaders(stream: InputStream): Map<String, Any> {
        // Reads the stream one byte at a time until CRLF CRLF, consuming exactly the header block
        // and its terminator.
        var headerBytes = readUntil(stream, "\r\n\r\n")
        if (headerBytes == null) {
            throw IncompleteMessageException("Incomplete headers")
        }
        return buildHeaders(headerBytes)
    }

    fun interface ReadBlock {
        /**
         * Method to read at most size bytes and return a ByteBuffer containing those bytes,
         * or null when nothing could be read
         */
        @Throws(Exception::class)
        fun read(size: Int): ByteBuffer?
    }

    /**
     * readUntil calls this exactly once when input ends: with the caught exception, or with null
     * when the input simply ran out before the delimiter. Buffer callers use it to rewind.
     */
    fun interface ErrorBlock {
        /**
         * Method to handle error
         */
        fun onError(e: Exception?)
    }

    fun interface DataBlock {
        /**
         * Method to handle data as it is received
         */
        fun onData(data: ByteArray)
    }

    @Throws(MalformedMessageException::class, IncompleteMessageException::class)
    private fun decodeXMLRPC(block: ReadBlock, errorBlock: ErrorBlock?, headers: HashMap<String, Any>): Any {
        // payloadLength is the Int stored by putHeader. The size check runs before read, so no
        // buffer larger than 10 MB is allocated from a header value.
        val payloadLength = headers.get(HEADER_MESSAGE_LENGTH) as Int
        if (payloadLength > MAX_MESSAGE_LENGTH) {
            throw MalformedMessageException("Message too large")
        }

        try {
            // The buffer reader throws BufferUnderflowException when fewer than payloadLength
            // bytes remain; the catch below turns that into IncompleteMessageException.
            val buffer = block.read(payloadLength)
                ?: throw IncompleteMessageException("Part 2 payload not complete")

            // decode the bytes using the correct encoding
            val payload = if (buffer.hasArray()
                && buffer.arrayOffset() == 0
                && buffer.position() == 0
                && buffer.limit() == buffer.capacity()) {
                buffer.array()
            } else {
                val array = ByteArray(buffer.remaining())
                buffer.get(array)
                array
            }

            val encoding = MessageEncoding.getEncoding(headers.get(HEADER_ENCODING) as String)
            val xml = decodeMessage(payload, encoding)

            // build into xml-rpc method call
            return ballyhooSerializer.deserialize(xml)
                ?: throw MalformedMessageException("Invalid xmlrpc")
        } catch (e: Exception) {
            // Runs before rethrowing so the buffer variant rewinds to where the payload started.
            errorBlock?.onError(e)
            if (e is IncompleteMessageException) {
                throw e
            }
            if (e is MalformedMessageException) {
                throw e
            }
            // Any other failure, including read errors and failed casts, is reported as incomplete
            // rather than malformed.
            throw IncompleteMessageException("Part 2 payload not complete")
        }
    }

    @Throws(MalformedMessageException::class, IncompleteMessageException::class)
    fun decodeXMLRPC(stream: InputStream, headers: HashMap<String, Any>): Any {
        // Fills the requested size by looping over stream.read, because a single read may return
        // fewer bytes. A stream that ends early yields a buffer whose limit is the count actually
        // read; one that yields nothing yields null.
        return decodeXMLRPC({ size ->
            if (size > 0) {
                val data = ByteArray(size)
                var bytesRead = 0
                while (bytesRead < size) {
                    val count = stream.read(data, bytesRead, size - bytesRead)
                    if (count < 0) break
                    bytesRead += count
                }
                if (bytesRead > 0) {
                    val buffer = ByteBuffer.wrap(data)
                    buffer.position(0)
                    buffer.limit(bytesRead)
                    buffer
                } else {
                    null
                }
            } else {
                null
            }
        }, null, headers)
    }

    @Throws(MalformedMessageException::class, IncompleteMessageException::class)
    fun decodeXMLRPC(buffer: ByteBuffer, headers: HashMap<String, Any>): Any {
        // Saved so that a failed payload decode leaves the buffer where the payload began.
        val position = buffer.position()
        return decodeXMLRPC({ size ->
            if (size > 0) {
                val data = ByteArray(size)
                buffer.get(data)
                ByteBuffer.wrap(data)
            } else {
                null
            }
        }, { e ->
            buffer.position(position)
        }, headers)
    }

    /**
     * Returns 0 for a null or empty array; readUntil uses it to take the next delimiter byte to
     * match.
     */
    fun head(bytes: ByteArray?): Byte {
        return if (bytes != null && bytes.isNotEmpty()) {
            bytes[0]
        } else {
            0
        }
    }

    /**
     * Returns an empty array when at most one byte is present; for example, tail of a one-byte
     * array is empty.
     */
    fun tail(bytes: ByteArray?): ByteArray {
        return if (bytes != null && bytes.size > 1) {
            bytes.copyOfRange(1, bytes.size)
        } else {
            byteArrayOf()
        }
    }

    private fun readUntil(stream: InputStream, delim: String): ByteArray? {
        return readUntil({ size ->
            if (size >= 0) {
                val buffer = ByteBuffer.allocate(size)
                val bytesRead = stream.read(buffer.array(), buffer.arrayOffset(), buffer.limit())
                if (bytesRead >= 0) {
                    buffer.position(0)
                    buffer.limit(bytesRead)
                    buffer
                } else {
                    null
                }
            } else {
                null
            }
        }, null, null, delim)
    }

    fun readUntil(buffer: ByteBuffer, delim: String): ByteArray? {
        // Saved so that a scan that ends without finding the delimiter restores the buffer and
        // consumes nothing.
        val position = buffer.position()
        return readUntil({ size ->
            if (buffer.hasRemaining()) {
                val data = ByteBuffer.allocate(size)
                buffer.get(data.array(), data.arrayOffset(), data.limit())
                data.position(0)
                data
            } else {
                null
            }
        }, { e ->
            buffer.position(position)
        }, null, delim)
    }

    private fun readUntil(block: ReadBlock, errorBlock: ErrorBlock?, dataBlock: DataBlock?, delim: String): ByteArray? {
        // This function blocks while reading bytes off of the buffer
        // It keeps reading until it encounters the delimiter
        // Then it returns the bytes read in such a manner
        // that the buffer now "starts" after the delimiter
        // (or is exhausted)

        // Read up till and including the delim
        val bytes = delim.toByteArray()
        // data holds the delimiter prefix matched so far; first is the next delimiter byte
        // expected, and rest holds the bytes after it.
        var data = byteArrayOf()
        var needed = bytes.copyOf()
        var first = head(needed)
        var rest = tail(needed)
        // Collects every byte that turned out not to belong to the delimiter; the matched
        // delimiter bytes are never put here.
        val buffer = InfiniteBuffer(BYTE_BUFFER_CAPACITY)
        var error: Exception? = null
        try {
            var oneByte = block.read(1)
            while (oneByte != null) { // indicates EOF
                val byte = oneByte.get()

                // A match extends data by one byte and shifts first and rest along the delimiter;
                // when rest is already empty, the whole delimiter has been seen.
                if (byte == first) {
                    if (rest.isEmpty()) {
                        // we are done!
                        return buffer.theRest
                    }

                    // keep going
                    val temp = data.copyOf(data.size + 1)
                    temp[data.size] = first
                    first = head(rest)
                    rest = tail(rest)
                    data = temp
                } else { // not what we needed
                    // the longest tail of the bytes seen that starts the delimiter stays matched
                    val seen = data.copyOf(data.size + 1).also { it[data.size] = byte }
                    var skip = 1
                    // Finds the smallest skip whose remaining bytes of seen still form a delimiter
                    // prefix. With delimiter "aab", matched "aa" and incoming "a", seen is "aaa".
                    // At skip 1, "aa" equals the prefix "aa", so only the first "a" is released
                    // and matching resumes at the delimiter's third byte.
                    while (skip < seen.size && !seen.copyOfRange(skip, seen.size).contentEquals(bytes.copyOf(seen.size - skip))) {
                        skip++
                    }
                    val stillBad = seen.copyOf(skip)
                    buffer.put(stillBad)
                    dataBlock?.onData(stillBad)

                    data = seen.copyOfRange(skip, seen.size)
                    // data is always shorter than the delimiter here, since skip is at least 1, so
                    // indexing bytes at data.size stays in range.
                    first = bytes[data.size]
                    rest = bytes.copyOfRange(data.size + 1, bytes.size)
                }
                oneByte = block.read(1)
            }
        } catch (e: Exception) {
            error = e
        }

        // recover the bytes, or report a read failure to a caller that gave no error block
        if (errorBlock != null) errorBlock.onError(error) else if (error != null) throw error
        return null
    }

    @Throws(MalformedMessageException::class, IncompleteMessageException::class)
    fun readMultipartPayloads(transmittable: BaseMessage2, buffer: ByteBuffer) {
        // multipart?
        val contentType = transmittable.values["content-type"] as String?
        if (contentType != null && contentType.compareTo("multipart", true) == 0) {
            // need to read byte streams
            val boundary = transmittable.values["multipart-boundary"] as String?
            if (boundary == null) {
                throw MalformedMessageException("Missing Multipart-Boundary header")
            }

            // read the multipart blocks until no more
            val payloads: MutableList<InputStream> = arrayListOf()
            // Each call returns the bytes before the next boundary and consumes that boundary. For
            // "A--B--" with boundary "--", two payloads are produced, "A" and "B".
            var payload = readUntil(buffer, boundary)
            while (payload != null) {
                payloads.add(ByteArrayInputStream(payload))
                payload = readUntil(buffer, boundary)
            }

            // The last failed scan rewound to just after the final boundary, so any bytes left
            // over form an unterminated part and the message counts as incomplete.
            if (buffer.position() != buffer.limit()) {
                throw IncompleteMessageException("Reached end before finding multipart boundary")
            }
            transmittable.payloads = payloads.toTypedArray()
        }
    }

    @Throws(MalformedMessageException::class)
    fun readMultipartPayloads(transmittable: BaseMessage2, stream: InputStream) {
        // multipart?
        val contentType = transmittable.values["content-type"] as String?
        if (contentType != null && contentType.compareTo("multipart", true) == 0) {
            // need to read byte streams
            val boundary = transmittable.values["multipart-boundary"] as String?
            if (boundary == null) {
                throw MalformedMessageException("Missing Multipart-Boundary header")
            }

            // With a stream id, the multipart bytes are left unread on the stream;
            // readRelayingPayload must be called afterwards to pump them into the RelayInputStream
            // set here.
            if (!transmittable.hasStreamId()) {
                // read the multipart blocks until no more
                val payloads: MutableList<InputStream> = arrayListOf()
                var payload = readUntil(stream, boundary)
                while (payload != null) {
                    payloads.add(ByteArrayInputStream(payload))
                    payload = readUntil(stream, boundary)
                }
                transmittable.payloads = payloads.toTypedArray()
            } else {
                // create a relay input stream and return right away
                transmittable.payloads = arrayOf(RelayInputStream())
            }
        }
    }

    /**
     * Does nothing unless decode set up a RelayInputStream as the first payload, so it is safe to
     * call for every decoded message.
     */
    fun readRelayingPayload(transmittable: BaseMessage2, stream: InputStream) {
        if (!transmittable.hasStreamId()) {
            return
        }

        // multipart?
        if (!transmittable.hasPayloads()) {
            return
        }

        val relay = transmittable.payloads[0]
        if (relay !is RelayInputStream) {
            return
        }

        val boundary = transmittable.values["multipart-boundary"] as String?
        if (boundary == null) {
            return
        }

        try {
            // Scans the stream up to the boundary, handing each run of non-boundary bytes to the
            // relay as soon as it is known not to be part of the boundary.
            readUntil({ size ->
                if (size < 0) {
                    null
                } else {
                    val data = ByteBuffer.allocate(size)
                    val bytesRead = stream.read(data.array(), data.arrayOffset(), data.limit())
                    if (bytesRead < 0) {
                        null
                    } else {
                        data.position(0)
                        data.limit(bytesRead)
                        data
                    }
                }
            }, { e ->
                if (e != null) relay.abort(e.toString())
            }, { data ->
                relay.write(ByteBuffer.wrap(data))
            }, boundary)
        } finally {
            // Runs whether the boundary was found, the stream ended, or a read failed, so readers
            // of the relay always see the end of data.
            relay.writeEOF()
        }
    }

    /**
     * Chooses the message type from the deserialized object: a MethodCall, a BallyhooException
     * reported as an ErrorResponse, or any other value. Every header, including message-length, is
     * copied into the message through putValue, and readMultipartPayloads later reads lowercased
     * keys from values.
     */
    fun buildTransmittable(xmlrpc: Any, headers: HashMap<String, Any>): BaseMessage2 {
        val transmittable: BaseMessage2
        when (xmlrpc) {
            is MethodCall -> {
                val methodName = xmlrpc.methodName
                val params = xmlrpc.params
                transmittable = MethodCall2(methodName, params.toTypedArray())
                headers.forEach { (k, v) -> transmittable.putValue(k, v) }
            }
            is BallyhooException -> {
                // A null exception message becomes an empty string.
                transmittable = ErrorResponse(xmlrpc.errorCode, xmlrpc.message ?: "")
                headers.forEach { (k, v) -> transmittable.putValue(k, v) }
            }
            else -> {
                transmittable = ValueMessage(xmlrpc)
                headers.forEach { (k, v) -> transmittable.putValue(k, v) }
            }
        }
        return transmittable
    }

    @Throws(MalformedMessageException::class)
    fun decodeMessage(payload: ByteArray, encoding: MessageEncoding): String {
        lateinit var decodedStr: String
        if (encoding == MessageEncoding.DEFLATE) {
            // Inflater() is created without nowrap, so the deflate payload is expected to carry a
            // zlib header.
            ByteArrayOutputStream(payload.size).use { os ->
                // Decompress the bytes
                val decompresser = Inflater()
                try {
                    decompresser.setInput(payload)
                    val buffer = ByteArray(BYTE_BUFFER_CAPACITY)
                    while (!decompresser.finished()) {
                        val count = decompresser.inflate(buffer)
                        // truncated or dictionary-based input would otherwise never finish
                        if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                            throw MalformedMessageException("Error deflating")
                        }
                        // Compared as a remaining budget rather than summing, so the check stays
                        // exact near the limit. With 10 MB minus 500 bytes already written, a
                        // chunk of 1024 bytes is rejected.
                        if (count > MAX_MESSAGE_LENGTH - os.size()) {
                            throw MalformedMessageException("Message too large")
                        }
                        os.write(buffer, 0, count)
                    }
                    // Inflated bytes are decoded with the charset of the encoding, whereas the
                    // non-deflate branch always uses UTF-8.
                    decodedStr = os.toString(encoding.charset)
                } catch (de: DataFormatException) {
                    Timber.d(de, "Unable to decode message -> rethrow MalformedMessageException")
                    throw MalformedMessageException("Error deflating")
                } finally {
                    // Releases the native resources of the Inflater on both success and failure.
                    decompresser.end()
                }
            }
        } else {
            try {
                // Charset.forName with a charset object does not throw
                // UnsupportedEncodingException, so the fallback below returns an empty string only
                // if that exception is somehow raised.
                decodedStr = String(payload, Charset.forName("UTF-8"))
            } catch (uee: UnsupportedEncodingException) {
                Timber.d(uee, "Unable to encode to default charset -> return empty String")
                decodedStr = ""
            }
        }

        return decodedStr
    }
}
