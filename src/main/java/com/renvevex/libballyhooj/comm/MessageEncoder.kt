/*
 * Turns method calls, value responses and error responses into framed byte messages. The body is
 * serialized to XML-RPC text, deflate-compressed, and preceded by a text header block built from
 * the message's own values. getHeadersAndBody is the shared core: it first writes length,
 * encoding, API key and content-type entries into the message, then emits the header lines
 * followed by the compressed body. The encode overloads return one in-memory ByteBuffer, while
 * encodeStream chains that block with the unread payload streams. Each payload that is written out
 * is followed by the boundary string.
 */
package com.renvevex.libballyhooj.comm

import android.text.TextUtils
import com.renvevex.libballyhooj.comm.models.BaseMessage2
import com.renvevex.libballyhooj.comm.models.ErrorResponse
import com.renvevex.libballyhooj.comm.models.MethodCall2
import com.renvevex.libballyhooj.comm.models.ValueMessage
import com.renvevex.libballyhooj.utils.Utils
import org.xmlrpc.android.XMLRPCFault
import timber.log.Timber
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.SequenceInputStream
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Collections
import java.util.zip.Deflater

class MessageEncoder(private val connectionConfiguration: ConnectionConfiguration) {
    private val ballyhooSerializer = BallyhooSerializer()

    /**
     * Each entry becomes a "key: value" line ending in CRLF, and a null value prints as "null".
     * The extra CRLF after the loop leaves an empty line that marks where the body starts. Closing
     * a ByteArrayOutputStream has no effect, so the returned stream still holds its data.
     */
    private fun buildHeaders(headers: Map<String, Any?>): ByteArrayOutputStream {
        val stream = ByteArrayOutputStream()
        try {
            for ((key, value) in headers) {
                writeStringToStream("$key: $value", stream)
                writeStringToStream("\r\n", stream)
            }
            writeStringToStream("\r\n", stream) // one more to terminate the header block.
        } finally {
            Utils.closeQuietly(stream)
        }
        return stream
    }

    /**
     * Copies each payload fully, in array order, and appends the boundary after every one,
     * including the last. An empty array yields an empty stream.
     */
    private fun buildPayloads(payloads: Array<InputStream>): ByteArrayOutputStream {
        val stream = ByteArrayOutputStream()
        try {
            for (payload in payloads) {
                Utils.transferTo(payload, stream)
                writeStringToStream(MULTIPART_BOUNDARY, stream)
            }
        } finally {
            Utils.closeQuietly(stream)
        }
        return stream
    }

    private fun compressMessage(xmlrpc: String): ByteArrayOutputStream {
        return compressMessage(xmlrpc, MessageEncoding.DEFLATE)
    }

    private fun doEncode(baseMessage: BaseMessage2, xml: String): ByteArrayOutputStream {

        var payloads: ByteArrayOutputStream? = null
        val headers: ByteArrayOutputStream
        try {
            headers = getHeadersAndBody(baseMessage, xml)
            // When the message has a stream id, only the headers and compressed body are returned
            // and the payloads are left out.
            if (baseMessage.hasStreamId()) return headers
            payloads = buildPayloads(baseMessage.payloads)
            payloads.writeTo(headers)
        } finally {
            Utils.closeQuietly(payloads)
        }
        return headers
    }

    private fun getCommaSeparatedStringFromList(list: Array<out Any?>): String {
        return TextUtils.join(",", list)
    }

    private fun getHeadersAndBody(baseMessage: BaseMessage2, xml: String): ByteArrayOutputStream {

        var headers: ByteArrayOutputStream? = null
        val compressed: ByteArrayOutputStream
        try {
            // Compression comes first because the header block must announce the compressed byte
            // count.
            compressed = compressMessage(xml)
        } finally {
            Utils.closeQuietly(headers)
        }
        try {
            // This is the compressed size, not the XML length: XML that deflates to 400 bytes
            // gives "400".
            baseMessage.putValue("Message-Length", "" + compressed.size())
            baseMessage.putValue("Encoding", MessageEncoding.DEFLATE.encoding)
            baseMessage.putValue("x-torvator-api-key", connectionConfiguration.apiKey)
            if (baseMessage.hasPayloads()) {
                baseMessage.putValue("Content-Type", "multipart")
                baseMessage.putValue("Multipart-Boundary", MULTIPART_BOUNDARY)
                // Sizes and ids are joined in array order, so sizes 10 and 20 produce "10,20".
                baseMessage.putValue("Multipart-Size", getCommaSeparatedStringFromList(baseMessage.sizes))
                baseMessage.putValue("Multipart-Id", getCommaSeparatedStringFromList(baseMessage.ids))
            } else {
                baseMessage.putValue("Content-Type", "message")
            }
            // The values are copied into a HashMap, so header lines come out in hash order rather
            // than insertion order. The entries put above also remain on the message itself.
            headers = buildHeaders(HashMap(baseMessage.values))
            compressed.writeTo(headers)
        } finally {
            Utils.closeQuietly(headers)
            Utils.closeQuietly(compressed)
        }
        requireNotNull(headers)
        return headers
    }

    private fun getInputStreamFromString(contents: String): ByteArrayInputStream {
        val charset = Charset.forName("UTF-8")
        val bytes = contents.toByteArray(charset)
        return ByteArrayInputStream(bytes)
    }

    /**
     * Copies input to out in chunks no larger than available() reports, capped at 16 KiB, and
     * flushes after each chunk. When available() is 0, a single byte is requested, which blocks
     * until data arrives or the stream ends. Any exception ends the copy and is only logged, so a
     * partial copy looks like a complete one.
     */
    private fun writeRelayingPayload(input: InputStream, out: OutputStream) {
        val buffer = ByteArray(PAYLOAD_BUFFER_SIZE)
        var read: Int
        var payloadLength: Int
        try {
            while (true) {
                payloadLength = input.available()
                if (payloadLength == 0) {
                    payloadLength = 1
                } else {
                    payloadLength =
                        Math.min(payloadLength, PAYLOAD_BUFFER_SIZE)
                }
                read = input.read(buffer, 0, payloadLength)
                if (read < 0) {
                    break
                }
                out.write(buffer, 0, read)
                out.flush()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun writeStringToStream(contents: String, out: OutputStream) {
        val bytes: ByteArray
        val charset = Charset.forName("UTF-8")
        bytes = contents.toByteArray(charset)
        out.write(bytes, 0, bytes.size)
    }

    /**
     * The whole message is built in memory, and the buffer wraps the copy returned by toByteArray.
     */
    fun encode(request: MethodCall2): ByteBuffer {
        return ByteBuffer.wrap(
            doEncode(request, ballyhooSerializer.serialize(request.method, request.params))
                .toByteArray()
        )
    }

    fun encodeStream(request: MethodCall2): InputStream? {
        return encodeStream(
            request,
            ballyhooSerializer.serialize(request.method, request.params)
        )
    }

    /**
     * TEXT writes the encoded bytes unchanged, while DEFLATE runs a Deflater with default
     * settings. Calling finish() before the loop marks the input as complete, so deflate keeps
     * draining into the 1 KiB buffer until finished() is true. For example, 2,500 compressed bytes
     * are written out in chunks of at most 1,024. end() releases the deflater's native state.
     */
    fun compressMessage(xmlrpc: String, encoding: MessageEncoding): ByteArrayOutputStream {
        val output = ByteArrayOutputStream()
        try {
            val charset = Charset.forName(encoding.charset)
            val bytes = xmlrpc.toByteArray(charset)
            when (encoding) {
                MessageEncoding.TEXT -> output.write(bytes)
                MessageEncoding.DEFLATE -> {
                    val buffer = ByteArray(BUFFER_BYTE_SIZE)
                    var compressedLength: Int
                    val compressor = Deflater()
                    compressor.setInput(bytes)
                    compressor.finish()
                    while (!compressor.finished()) {
                        compressedLength = compressor.deflate(buffer)
                        output.write(buffer, 0, compressedLength)
                    }
                    output.close()
                    compressor.end()
                }
            }
        } finally {
            Utils.closeQuietly(output)
        }
        return output
    }

    fun encodeStream(response: ValueMessage<*>): InputStream? {
        return encodeStream(
            response,
            ballyhooSerializer.serializeResponse(response.value)
        )
    }

    fun encode(response: ValueMessage<*>): ByteBuffer {
        return ByteBuffer.wrap(
            doEncode(
                response,
                ballyhooSerializer.serializeResponse(response.value)
            ).toByteArray()
        )
    }

    fun encodeStream(fault: ErrorResponse): InputStream? {
        // The error's message and code become an XML-RPC fault, which is serialized as a response
        // body.
        val xmlRpcFault = XMLRPCFault(fault.message, fault.code)
        return encodeStream(
            fault,
            ballyhooSerializer.serializeResponse(xmlRpcFault)
        )
    }

    fun encode(fault: ErrorResponse): ByteBuffer {
        val error =
            doEncode(fault, ballyhooSerializer.serializeResponse(XMLRPCFault(fault.message, fault.code)))
        return ByteBuffer.wrap(error.toByteArray())
    }

    /**
     * Only the header block and compressed body are built eagerly. Payload streams are added
     * unread, so they and their boundaries are read only as the caller consumes the sequence.
     * Unlike doEncode, this path does not check for a stream id. Any exception is logged and null
     * is returned.
     */
    private fun encodeStream(baseMessage: BaseMessage2, xml: String): InputStream? {
        val sequence: SequenceInputStream?
        try {
            val baos = getHeadersAndBody(baseMessage, xml)
            val headers = ByteArrayInputStream(baos.toByteArray())
            val inputList = mutableListOf<InputStream>()
            inputList.add(headers)
            if (baseMessage.hasPayloads()) {
                // Every payload is added, each followed by a boundary.
                for (payload in baseMessage.payloads) {
                    inputList.add(payload)
                    inputList.add(getInputStreamFromString(MULTIPART_BOUNDARY))
                }
            }
            sequence = SequenceInputStream(Collections.enumeration(inputList))
        } catch (e: Exception) {
            Timber.e(e, "failed to encode stream")
            return null
        }
        return sequence
    }

    companion object {
        /**
         * This caps each relay read at 16 KiB, while deflate output is drained in 1 KiB chunks.
         */
        private const val PAYLOAD_BUFFER_SIZE = 16 * 1024
        private const val BUFFER_BYTE_SIZE = 1024
        /**
         * This string is written after each payload and announced in the Multipart-Boundary
         * header.
         */
        private const val MULTIPART_BOUNDARY = "-----xvc342"
    }
}
