/*
 * Bridges remote calls in both directions over an rcl connection. For outgoing calls,
 * doRemoteMethod builds a Deferred with RemoteCommand and attaches a logging errback. For incoming
 * calls, RclMiddleMan hands processRequest a MethodCall2. The snake_case name is mapped to a
 * "remote…" method on this object, which is invoked on the main thread, and the result or error is
 * put into the caller's BlockingQueue. One cached thread pool is shared by FnCommand and
 * RemoteCommand, and stop drains it before closing the rcl.
 */
package com.renvevex.libballyhooj.comm

import android.os.Handler
import android.os.Looper
import com.renvevex.libballyhooj.Signal
import com.renvevex.libballyhooj.comm.models.MethodCall2
import com.renvevex.libballyhooj.deferred.BasicBlock
import com.renvevex.libballyhooj.deferred.Callback
import com.renvevex.libballyhooj.deferred.Deferred
import com.renvevex.libballyhooj.deferred.Errback
import com.renvevex.libballyhooj.deferred.FnCommand
import com.renvevex.libballyhooj.deferred.RemoteCommand
import com.renvevex.libballyhooj.exceptions.BallyhooException
import com.renvevex.libballyhooj.exceptions.ExceptionMarshaller
import com.renvevex.libballyhooj.exceptions.SignalException
import java.util.Arrays
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import timber.log.Timber

abstract class Client(@JvmField protected val connectionConfiguration: ConnectionConfiguration) :
        RclMiddleMan.RequestCallback {

    private var mainHandler = Handler(Looper.getMainLooper())

    private val mExecutor: ExecutorService

    @JvmField
    protected var fnCommand: FnCommand<Any>

    @JvmField
    protected var remoteCommand: RemoteCommand

    @JvmField
    protected val rclMiddleMan: RclMiddleMan

    /**
     * Uppercases the first character. The first occurrence of that character is at index 0, so
     * only it changes. substring throws on an empty string, so callers pass only non-empty words.
     */
    private fun String.capWord(): String {
        return this.replaceFirst(substring(0, 1), substring(0, 1).uppercase(Locale.getDefault()))
    }

    // Turns "some_method_name" into "remoteSomeMethodName"
    private fun getRemoteMethodName(name: String): String {
        // For "get_user__info_", split gives [get, user, "", info, ""]. The trailing empty part is
        // dropped, the inner one is filtered, and the result is "remoteGetUserInfo".
        val nameParts = name.split("_".toRegex())
        return "remote" + nameParts
                .dropLastWhile(String::isEmpty)
                .toTypedArray()
                .filter { it.isNotEmpty() }
                .map {
                    // Lowercasing before capitalising means "GET_DATA" also becomes
                    // "remoteGetData".
                    it.lowercase(Locale.getDefault()).capWord()
                }.joinToString("")
    }

    override fun canConnect() : Boolean {
        return true
    }

    /**
     * A null argument does nothing, and any exception is logged, not rethrown. On the main thread,
     * closeRcl runs on a Timer thread with zero delay, so the main thread does not wait on it.
     * Elsewhere it runs inline.
     */
    fun closeRcl(rclMiddleMan: RclMiddleMan?) {
        try {
            if (rclMiddleMan != null) {
                if (Looper.getMainLooper() != null && Looper.getMainLooper().thread === Thread.currentThread()) {
                    Timber.d(
                        "Close the rcl in a background thread: %s",
                        rclMiddleMan
                    )

                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            try {
                                rclMiddleMan.closeRcl()
                            } catch (t: Exception) {
                                Timber.w(t,
                                    "Failed to close the rcl: %s",
                                    rclMiddleMan
                                )
                            }

                        }
                    }, 0)
                } else {
                    rclMiddleMan.closeRcl()
                }
            }
        } catch (t: Exception) {
            Timber.w(t,
                "Failed to close the rcl: %s",
                rclMiddleMan
            )
        }
    }

    @JvmOverloads
    fun doRemoteMethod(
        request: MethodCall2,
        timeout: Int = TIMEOUT_LONG,
        errorMessage: String = "Error happened in doRemoteMethod",
        progress: TransmissionProgress? = null
    ): Deferred {
        val deferred = remoteCommand.build(
            rclMiddleMan,
            request,
            timeout,
            progress
        )
        // The errback logs the message and the throwable and returns the throwable itself, not a
        // value.
        deferred.addErrback(
            getDefaultErrback(
                errorMessage
            )
        )
        return deferred
    }

    fun getDefaultErrback(message: String?): Errback {
        return Errback { t ->
            Timber.e(t, message)
            if (t is BallyhooException) {
                Timber.e("error code: %s", t.errorCode)
            }
            t
        }
    }

    /**
     * Maps the call to a local method and answers through responseHolder, which the waiting side
     * reads. For method "get_status" with params [a, b], remoteGetStatus is invoked with
     * (methodCall, a, b).
     */
    override fun processRequest(methodCall: MethodCall2, responseHolder: BlockingQueue<Any?>) {
        val methodName = getRemoteMethodName(methodCall.method)
        val parameters = methodCall.params

        // The call itself is passed as the first argument, followed by its parameters
        val params = arrayOfNulls<Any>(1 + parameters.size)
        params[0] = methodCall
        System.arraycopy(parameters, 0, params, 1, parameters.size)

        Timber.d("Trying to call local function : $methodName with args  ${Arrays.toString(params)} (${params.size})")

        try {
            // A SignalException raised here is answered with a marshalled BallyhooException
            // carrying code 400.
            val callable = Signal(this, methodName, *params)

            // The invocation is posted to the main thread, so this method returns before the
            // answer exists. If a put is interrupted, that answer is logged and never delivered.
            mainHandler.post {
                try {
                    val ret = callable.invoke()
                    // A Deferred result is answered only when it completes. Exceptions from it are
                    // marshalled with ExceptionMarshaller.dump, and any other throwable is put as
                    // it is.
                    if (ret is Deferred) {
                        ret.then(Callback<Any?> { response ->
                            try {
                                responseHolder.put(response)
                            } catch (e: InterruptedException) {
                                Timber.e(e, "catching interrupted exception")
                            }
                            true
                        },
                            Errback { error ->
                                try {
                                    if (error is Exception) {
                                        responseHolder.put(ExceptionMarshaller.dump(error))
                                    } else {
                                        responseHolder.put(error)
                                    }
                                } catch (e: InterruptedException) {
                                    Timber.e(e, "catching interrupted exception")
                                }
                                error
                            })
                    } else {
                        try {
                            responseHolder.put(ret)
                        } catch (e: InterruptedException) {
                            Timber.e(e, "catching interrupted exception")
                        }

                    }
                } catch (e: BallyhooException) {
                    Timber.e(e, "catching exception")
                    try {
                        responseHolder.put(ExceptionMarshaller.dump(e))
                    } catch (e1: InterruptedException) {
                        Timber.e(e1, "catching interrupted exception")
                    }

                } catch (e: Exception) {
                    Timber.e(e, "catching exception")
                    try {
                        responseHolder.put(e)
                    } catch (e1: InterruptedException) {
                        Timber.e(e1, "catching interrupted exception")
                    }

                }

            }
        } catch (e: SignalException) {
            Timber.e(e, "catching signal exception")
            try {
                responseHolder.put(ExceptionMarshaller.dump(BallyhooException(ERROR_CODE_METHOD_EXCEPTION)))
            } catch (e1: InterruptedException) {
                Timber.e(e1, "catching interrupted exception")
            }

        }

    }

    /**
     * Yields a Deferred that fails with the given exception, by running a block that throws
     * through fnCommand on the shared executor.
     */
    fun raiseError(exception: Exception) : Deferred {
        return runBlock { throw exception }
    }

    fun runBlock(block: BasicBlock<Any>): Deferred {
        return fnCommand.execute(block)
    }

    open fun stop() {
        // shutdown() lets already submitted tasks finish and does not interrupt them; the rcl is
        // closed once they have sent their requests and had their answers, or after a second.
        mExecutor.shutdown()
        // Waiting on a daemon thread keeps stop from blocking its caller. Since this is not the
        // main thread, closeRcl closes inline.
        thread(isDaemon = true, name = "close-rcl") {
            mExecutor.awaitTermination(1, TimeUnit.SECONDS)
            closeRcl(rclMiddleMan)
        }
    }

    /**
     * The executor must exist before the two commands that share it. rclMiddleMan receives this
     * while the object is still being constructed, after mainHandler's initializer has already
     * run.
     */
    init {
        mExecutor = Executors.newCachedThreadPool()

        fnCommand = FnCommand(mExecutor)
        remoteCommand = RemoteCommand(mExecutor)
        rclMiddleMan = RclMiddleMan(this, connectionConfiguration)
    }

    companion object {
        private const val ERROR_CODE_METHOD_EXCEPTION = 400
        protected const val TIMEOUT_SHORT = 5

        protected const val TIMEOUT_LONG = 300
    }
}
