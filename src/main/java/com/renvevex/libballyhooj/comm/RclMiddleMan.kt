/*
 * Connects a client to a reliable connection layer in both directions. Each outgoing call is
 * encoded and sent through the layer, and its own queue is stored under the uid the layer returns;
 * the layer's response and failure callbacks decode the reply and put one item into that queue.
 * Incoming requests are decoded and handed to the client with a fresh queue, and whatever the
 * client puts there within the sender's timeout is encoded as the reply. createPeerConnection
 * opens a plain or TLS socket, runs the hello handshake and header exchange, then gives the socket
 * to the layer. sendRequest and readBytes share transmissionProgress for progress reporting.
 */
package com.renvevex.libballyhooj.comm

import com.renvevex.libballyhooj.Ballyhoo
import com.renvevex.libballyhooj.comm.models.ErrorResponse
import com.renvevex.libballyhooj.comm.models.MethodCall2
import com.renvevex.libballyhooj.comm.models.ValueMessage
import com.renvevex.libballyhooj.comm.models.BaseMessage2
import com.renvevex.libballyhooj.exceptions.BallyhooException
import com.renvevex.libballyhooj.utils.Support
import com.renvevex.librcl.Callback
import com.renvevex.librcl.FailureReason
import com.renvevex.librcl.ReliableConnectionLayer
import com.renvevex.librcl.RequestProgress

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext

import timber.log.Timber

/**
 * One instance serves as both the layer's request callback and its connection callback, so the
 * same object sends, answers and reconnects.
 */
class RclMiddleMan(private val client: RequestCallback, private val connectionConfiguration: ConnectionConfiguration) : com.renvevex.librcl.RequestCallback, Callback {

    /**
     * msg holds the exact status text the server sends at the end of the handshake; BAD_BALLYHOO
     * is only ever set locally, when the greeting does not match.
     */
    enum class RclConnectionResult(val msg: String) {
        OK("OK"),
        BAD_BALLYHOO("BAD BALLYHOO"),
        BAD_PROTOCOL("BAD PROTOCOL"),
        BAD_API("BAD API"),
    }

    interface RequestCallback {
        /**
         * Only the first item the client puts into response_queue within the timeout is used;
         * later items are ignored.
         */
        fun processRequest(request: MethodCall2, response_queue: BlockingQueue<Any?>)
        /**
         * Returning false makes createPeerConnection throw, which stops the layer from opening a
         * new connection.
         */
        fun canConnect(): Boolean
        fun onConnectingToServer()
        fun onConnectedToServer()
        fun onProtocolError(msg: String?)
    }

    /**
     * This instance is passed in as the connection callback, so the layer calls
     * createPeerConnection whenever it needs a socket.
     */
    private val rcl = ReliableConnectionLayer("hello", this)

    /**
     * Guarded by this; each entry is removed when the first result for its uid arrives.
     */
    private val resultsMap: HashMap<Long, BlockingQueue<Any?>> = HashMap()

    /**
     * Filled from the server's header block on each successful connection; later connections
     * overwrite keys but do not clear old ones.
     */
    private val serverHeaders: MutableMap<String, String> = mutableMapOf()

    /**
     * Holds the last non-null progress passed to sendRequest, which readBytes reports incoming
     * bytes to.
     */
    private var transmissionProgress: TransmissionProgress? = null
    private fun cancelRequests(uids: LongArray) {
        uids.forEach {
            rcl.cancel(it)
        }
    }

    /**
     * The returned queue receives at most one item: a ValueMessage, a BallyhooException for a
     * server fault, or an Exception for a decode or transport failure.
     */
    @Throws(IOException::class)
    fun sendRequest(request: MethodCall2, timeoutSeconds: Int, progress: TransmissionProgress?): BlockingQueue<Any?> {
        val results = LinkedBlockingQueue<Any?>()

        val enc = MessageEncoder(connectionConfiguration)
        // For example, 30 seconds becomes 30000 ms, the unit the layer takes.
        val timeoutInMillis: Int = TimeUnit.SECONDS.toMillis(timeoutSeconds.toLong()).toInt()

        // The queue is registered under the same lock that sending holds, so a response or failure
        // arriving before sendRequest returns waits in putResultInQueue instead of finding no queue.
        synchronized(this) {
        // Calls with payloads are sent as a stream with the progress holder so that upload
        // progress can be tracked; all other calls are encoded into a single buffer.
        val uid = if (request.hasPayloads()) {
            val uid = this.rcl.sendRequest(
                    enc.encodeStream(request),
                    request.level,
                    timeoutInMillis, this,
                    progress?.requestProgressHolder)
            // Only this method gets a cancel hook; it cancels the request in the layer by its uid.
            if (progress != null && request.method == "upload_resource_with_id" ) {
                val id = uid
                progress.onCanceledRunnable = Runnable {
                    cancelRequests(longArrayOf(id))
                }
            }
            uid
        } else {
            this.rcl.sendRequest(
                enc.encode(request), request.level, timeoutInMillis, false, this)
        }

        Timber.d("uid: %s, method: %s, params: %s", uid, request.method, request.paramsAsString())

            // The uid is stored on the progress object so it can be matched to this request later.
            if(progress != null) {
                transmissionProgress = progress
                progress.uid = uid
            }

            this.resultsMap[uid] = results
        }

        return results
    }

    /**
     * The queue is removed under the lock but filled outside it. A second result for the same uid
     * finds no queue and is logged and dropped.
     */
    private fun putResultInQueue(result: Any, uid: Long) {
        var results: BlockingQueue<Any?>?
        synchronized(this) { results = resultsMap.remove(uid) }
        // This check also catches null, which happens when the uid was never registered or has
        // already been answered.
        if (results !is LinkedBlockingQueue<Any?>) {
            Timber.d("Got a message and we don't have a queue for it: %s", uid)
            return
        }
        try {
            // The queue is an unbounded LinkedBlockingQueue, so put does not block here.
            results!!.put(result)
        } catch (e: InterruptedException) {
            Timber.e(e)
        }
    }

    fun closeRcl() {
        this.rcl.close()
    }

    // Implement RequestCallback methods
    override fun handleResponse(uid: Long, msg: ByteBuffer) {
        // A server fault becomes a BallyhooException carrying its code and message. Any exception
        // thrown while decoding is put into the queue itself, so the waiting caller is still
        // released.
        try {
            val decoder = MessageDecoder()
            val result = decoder.decode(msg)
            Timber.d("result id %s is %s", uid, result)
            if (result is ErrorResponse) {
                Timber.d("result id %s is a fault. Converting to a BallyhooException", uid)
                putResultInQueue(BallyhooException(result.code, result.message), uid)
            } else if (result is ValueMessage<*>) {
                Timber.d("result id %s is a response", uid)
                putResultInQueue(result, uid)
            } else {
                // Nothing is put here, so the uid's queue stays registered and empty.
                Timber.e("!!! We decoded a response for message: $uid, but it wasn't a Response or a Fault. This is a bug. Ignoring for now")
            }
        } catch (e: Exception) {
            Timber.e(e, "failed to handle response %s", uid)
            putResultInQueue(e, uid)
        }
    }

    /**
     * Buffer variant. Any decode or handling error is turned into a generic error reply instead of
     * being thrown to the layer.
     */
    override fun handleRequest(msg: ByteBuffer, relevance: Int, timeout: Int, atomic: Boolean): Any? {
        try {
            val decoder = MessageDecoder()
            val message = decoder.decode(msg)
            return this.handleRequest(message, relevance, timeout, atomic)
        } catch (e: Exception) {
            return processRequestException(e, false)
        }
    }

    @Throws(IOException::class)
    override fun handleRequest(msgStream: InputStream, relevance: Int, timeout: Int): Any? {
        // The message is handled first. Only after that is a relayed payload read from the same
        // stream.
        try {
            val decoder = MessageDecoder()
            val message = decoder.decode(msgStream)

            val res = handleRequest(message, relevance, timeout, false)

            if (message.isRelayed() && message.hasPayloads()) {
                decoder.readRelayingPayload(message, msgStream)
            }
            return res
        } catch (e: Exception) {
            return processRequestException(e, false)
        }
    }

    /**
     * Both callers leave streamed at false, so replies are encoded as a single buffer. A message
     * that is not a MethodCall2 throws, and the caller turns that into a generic error reply.
     */
    @Throws(Exception::class)
    private fun handleRequest(
        message: BaseMessage2,
        relevance: Int,
        timeoutMillis: Int,
        atomic: Boolean,
        streamed: Boolean = false,
    ): Any? {
        Timber.d("handleRequest: message=$message, priority=$relevance, timeout=$timeoutMillis, atomic=$atomic, streamed=$streamed")

        if (message !is MethodCall2) {
            throw Exception("Invalid XMLRPC")
        }

        val results: BlockingQueue<Any?> = LinkedBlockingQueue<Any?>()
        this.client.processRequest(
            message, results
        )

        // If the client puts nothing in the queue in time, poll returns null and that null is sent
        // back wrapped as a value.
        // The layer hands over the sender's timeout in milliseconds.
        val result = results.poll(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)

        // A ValueMessage from the client is sent unchanged; anything else is wrapped, so a plain
        // "x" becomes ValueMessage("x").
        val wrapped = if (result is ValueMessage<*>) result else ValueMessage(result)

        val enc = MessageEncoder(connectionConfiguration)

        return if (streamed) enc.encodeStream(wrapped) else enc.encode(wrapped)
    }

    /**
     * Returns a one-element array holding the socket after a full handshake. A protocol or API
     * mismatch is reported to the client and then thrown. A bad greeting closes the socket and
     * returns null.
     */
    @Throws(IOException::class)
    override fun createPeerConnection(): Array<Any>? {
        Timber.d("createPeerConnection")
        if (!client.canConnect()) {
            throw IOException("RCL should NOT reconnect")
        }

        client.onConnectingToServer()
        val sock : Socket
        if (connectionConfiguration.isTls) {
            val context = SSLContext.getInstance("TLS")
            // Passing null for all three arguments uses the default key managers, trust managers
            // and random source.
            context.init(null, null, null)
            val sf = context.socketFactory

            sock = sf.createSocket(connectionConfiguration.host, connectionConfiguration.port)
        } else {
            sock = Socket(connectionConfiguration.host, connectionConfiguration.port)
        }

        val inStream = DataInputStream(sock.getInputStream())
        val outStream = DataOutputStream(sock.getOutputStream())

        // The order is fixed by the exchange: hello, then our headers, then the server's headers.
        // Only after that is the client told it is connected.
        val result = sendHello(inStream, outStream)
        if (result == RclConnectionResult.OK) {
            sendClientHeaders(outStream)
            recvServerHeaders(inStream)
            client.onConnectedToServer()
            Timber.d("ok finished")
            Timber.d(sock.toString())
            Timber.d("input stream: %s", sock.getInputStream())
            Timber.d("output stream: %s", sock.getOutputStream())
            return arrayOf<Any>(sock)
        } else if (result == RclConnectionResult.BAD_PROTOCOL || result == RclConnectionResult.BAD_API) {
            // send the protocol error back up to the caller
            // and throw an exception to finish off this attempt
            client.onProtocolError(result.msg)
            sock.close()
            throw IOException("BAD_PROTOCOL")
        }
        // sendHello returns one of four values, so this line is reached only with BAD_BALLYHOO.
        sock.close()
        return null
    }

    /**
     * Handshake: write "BALLYHOO" followed by a null byte, read one null-terminated reply, write
     * the protocol and API versions with a null after each, read one reply that is only logged,
     * then read the status. A recognised status replaces any earlier result; an unrecognised one
     * leaves it as it was.
     */
    @Throws(IOException::class)
    private fun sendHello(inStream: DataInputStream, outStream: DataOutputStream): RclConnectionResult {
        var result = RclConnectionResult.OK
        Timber.d("starting hello")
        // writeBytes writes only the low byte of each char, which suits ASCII text such as this.
        outStream.writeBytes("BALLYHOO" + Char(0))
        outStream.flush()
        var value = readToNull(inStream)
        Timber.d("read: %s", value)
        if (value.compareTo("BALLYHOO") != 0) {
            Timber.d("failing on ballyhoo")
            result = RclConnectionResult.BAD_BALLYHOO
        }
        Timber.d("writing versions")
        outStream.writeBytes(connectionConfiguration.protocolVersion + Char(0))
        outStream.writeBytes(connectionConfiguration.apiVersion + Char(0))
        outStream.flush()
        value = readToNull(inStream)
        Timber.d("read: ${connectionConfiguration.protocolVersion}? $value")
        value = readToNull(inStream)
        Timber.d("read OK? %s", value)
        if (value.compareTo(RclConnectionResult.OK.msg) == 0) result = RclConnectionResult.OK
        else if (value.compareTo(RclConnectionResult.BAD_PROTOCOL.msg) == 0) result = RclConnectionResult.BAD_PROTOCOL
        else if (value.compareTo(RclConnectionResult.BAD_API.msg) == 0) result = RclConnectionResult.BAD_API
        return result
    }

    /*
     * Read from a DataInputStream up to the next null byte and return the string.
     * Note: only UTF-8 is supported.
     */
    private fun readToNull(inStream: DataInputStream, buffer: ByteArray = ByteArray(BUFFER_SIZE), pos: Int = 0): String {
        // The parameters are copied into vars because the loop grows the buffer and advances the
        // position.
        var pos = pos
        var buffer = buffer
        var b: Int
        Timber.d("reading to null: ${Arrays.toString(buffer)} of size $pos")
        try {
            while (true) {
                try {
                    // On a timeout the function calls itself with the current buffer and position,
                    // so the bytes read so far are kept. Each timeout adds one stack frame.
                    b = inStream.readByte().toInt()
                } catch (e: SocketTimeoutException) {
                    Timber.e(e, "timeout")
                    return readToNull(inStream, buffer, pos)
                }
                if (b == 0) {
                    Timber.d("got a null")
                    return String(Support.Arrays.copyOfRange(buffer, 0, pos))
                }
                try {
                    // The buffer doubles when it is full; with the default size, the 1025th byte
                    // grows it from 1024 to 2048.
                    if (pos == buffer.size) buffer = buffer.copyOf(buffer.size * 2)
                    buffer[pos++] = b.toByte()
                } catch (e: SocketTimeoutException) {
                    Timber.e(e, "timeout")
                    return readToNull(inStream, buffer, pos)
                }
            }
        } catch (e: IOException) {
            Timber.e(e, "got an IO exception")
            // "error" matches none of the expected replies. A failed greeting read therefore gives
            // BAD_BALLYHOO, and a failed status read leaves the result unchanged.
            return "error"
        }

    }

    /**
     * Each header is sent as "key: value\n", followed by READY and a null byte, so the whole block
     * is read as one null-terminated string.
     */
    @Throws(IOException::class)
    private fun sendClientHeaders(outStream: DataOutputStream) {
        Timber.d("starting header")
        val headers: Map<String, String> = Ballyhoo.CLIENT_HEADERS
        for (key in headers.keys) {
            // Locale.US keeps the formatting independent of the device locale.
            val value = String.format(Locale.US, "%s: %s\n", key, headers.get(key))
            outStream.writeBytes(value)
        }
        Timber.d("send: READY")
        outStream.writeBytes(COMMAND_READY + Char(0))
        outStream.flush()
    }

    /**
     * Reads one null-terminated block and splits it on newlines, dropping trailing empty lines.
     * The last line is the READY marker and is only logged. For example, "a: b\nREADY" stores a =
     * b. Lines without ": " are skipped, and only the first ": " splits key from value.
     */
    @Throws(IOException::class)
    private fun recvServerHeaders(inStream: DataInputStream) {
        Timber.d("starting receive header")
        val headerBlob: String = readToNull(inStream)
        val headers: Array<String> =
            headerBlob.split(("\n").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in 0 until (headers.size - 1)) {
            val separatorIndex: Int = headers.get(i).indexOf(": ")
            if (separatorIndex != -1) {
                val key = headers.get(i).substring(0, separatorIndex)
                val value = headers.get(i).substring(separatorIndex + 2)
                this.serverHeaders[key] = value
                Timber.d("read server header $key = $value")
            }
        }
        Timber.d("read: $COMMAND_READY %s", headers.get(headers.size - 1))
    }

    /**
     * The reply always carries the generic error code; the original exception is only logged. If
     * encoding fails, null is returned to the layer.
     */
    private fun processRequestException(e: Exception, streamed: Boolean): Any? {
        Timber.e(e, "exception")
        val enc = MessageEncoder(connectionConfiguration)
        try {
            val ex = BallyhooException(BallyhooException.ERROR_CODE_GENERIC_EXCEPTION)
            val payload = ErrorResponse(ex.errorCode, ex.message ?: "")

            return if (streamed) enc.encodeStream(payload) else enc.encode(payload)
        } catch (ex: IOException) {
            Timber.e(ex, "exception")
            return null
        }
    }

    /**
     * The failure reason is only logged; the waiting caller receives a plain Exception("failed").
     */
    override fun handleFailure(uid: Long, failureReason: FailureReason) {
        Timber.e("%s >>>> failure reason: %s", uid, failureReason)
        putResultInQueue(Exception("failed"), uid)
    }

    /**
     * The whole stream is buffered before decoding, so the buffer path does the decoding for both
     * variants.
     */
    override fun handleResponse(uid: Long, msg: InputStream) {
        try {
            val bytes = readBytes(msg)

            this.handleResponse(uid, ByteBuffer.wrap(bytes))
        } catch (e: Exception) {
            Timber.e(e, "failed to handle response (InputStream) with id: %s", uid)
            putResultInQueue(e, uid)
        }
    }

    /**
     * Reads one byte at a time until end of stream. While reading, the processed count is the
     * number of bytes buffered so far; the completed marker is set only after the last byte.
     */
    @Throws(IOException::class)
    private fun readBytes(inStream: InputStream) : ByteArray {
        val decoder = MessageDecoder()
        val baos = ByteArrayOutputStream()
        val progress = transmissionProgress
        if (progress != null) {
            progress.requestProgressHolder?.set(object: RequestProgress {
                override fun isRequestCompleted() = false
                override fun getProcessedByteCount(): Long {
                    // The headers are parsed again on each poll until "multipart-size" is found,
                    // because they may not have fully arrived yet. Parse errors are logged and
                    // retried on the next poll.
                    if (progress.totalSize == 0L) {
                        try {
                            val headers = decoder.getHeaders(ByteBuffer.wrap(baos.toByteArray()))
                            for (e in headers.entries) {
                                val key = e.key
                                val value = e.value
                                if (key == "multipart-size") {
                                    progress.totalSize = (value as String).toLong()
                                }
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                    return baos.size().toLong()
                }

            })
        }
        while (true) {
            val oneByte = inStream.read()
            if (oneByte == -1) {
                break
            }
            baos.write(oneByte)
        }

        if (progress != null) {
            progress.requestProgressHolder?.set(object: RequestProgress {
                override fun isRequestCompleted() = true
                override fun getProcessedByteCount(): Long {
                    // If no size header was found, the total is set to the bytes read, so the
                    // finished transfer reports full progress.
                    if (progress.totalSize == 0L) {
                        progress.totalSize = baos.size().toLong()
                    }
                    return baos.size().toLong()
                }

            })
        }

        return baos.toByteArray()
    }

    /**
     * BUFFER_SIZE is the starting size of readToNull's buffer, which grows as needed.
     */
    companion object {
        private const val COMMAND_READY = "READY"
        private const val BUFFER_SIZE = 1024
    }
}
