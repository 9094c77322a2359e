package com.renvevex.lime.hlsdk.message.galdr

import android.net.Uri
import com.renvevex.lime.hlsdk.client.HLNetworkFacade
import timber.log.Timber
import java.io.InputStream
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Injectable implementation for [GaldrNetworkDataSource]
 * Interacts with [HLNetworkFacade]
 *
 * @property hlNetworkFacade facade for higher level interactions with the
 * remote service
 *
 */
class GaldrNetworkDataSourceImpl
/**
 * Each method turns the facade's done/fail callbacks into a suspending result. Failures reported
 * through fail become false or null rather than exceptions. The coroutine stays suspended until
 * one of the callbacks runs, and suspendCoroutine cannot be cancelled while waiting.
 */
@Inject
constructor(private val hlNetworkFacade: HLNetworkFacade) : GaldrNetworkDataSource {
    /**
     * Deletes the given chat from the server
     *
     * @param chatUuid uuid of the chat to be deleted
     * @return true if successful, false otherwise
     */
    override suspend fun deleteSessionChat(chatUuid: String): Boolean =
        suspendCoroutine { continuation ->
            hlNetworkFacade.deleteSessionChat(chatUuid)
                .done { continuation.resume(true) }
                .fail { continuation.resume(false) }
        }

    /**
     * Gets the url of a resource (i.e. an image, video, audio etc)
     *
     * @param chatUuid uuid of the chat to get the resource for
     * @param messageUuid uuid of the message connected with the resource
     *
     * @return Uri representing the location of the resource (on the remote)
     * null if the operation failed
     */
    override suspend fun getResourceUrlFromNetwork(
        chatUuid: String,
        messageUuid: String
    ): Uri? = suspendCoroutine { continuation ->
        try {
            // A null resource info from the remote resumes with null, the same result as a
            // failure.
            hlNetworkFacade.getResourceForChat(chatUuid, messageUuid)
                .done { continuation.resume(it?.let { resourceInfo -> Uri.parse(resourceInfo.url) }) }
                .fail {
                    Timber.e(it)
                    continuation.resume(null)
                }
        } catch (ex: Exception) {
            // Exceptions thrown while starting the request are logged and reported the same way as
            // a failed request.
            Timber.e(ex)
            // A continuation may be resumed only once, so each path resumes it at most one time.
            continuation.resume(null)
        }
    }

    /**
     * Sends a message to the specified chat, returns true
     * if successful, false otherwise
     *
     * @param chatUuid uuid of the chat to send the message in
     * @param message content of the message itself
     *
     * @return true if successful, false otherwise
     */
    override suspend fun sendMessage(chatUuid: String, message: String): Boolean =
        suspendCoroutine { continuation ->
            hlNetworkFacade.sendSessionMessage(chatUuid, message)
                .done {
                    // The remote's response is only logged; callers receive just true.
                    Timber.d("ANDR-2566 %s", it)
                    continuation.resume(true)
                }
                .fail {
                    // The error is logged here and not rethrown, so callers see only false.
                    Timber.e(it, "ANDR-2566 fail")
                    continuation.resume(false)
                }
        }

    /**
     * Remotely uploads a resource (i.e. an image, video, audio etc)
     *
     * @param chatUuid uuid of the chat to upload the data to
     * @param mimeType mime type of the data to be uploaded
     * @param data the actual data (as a [InputStream]) to be uploaded
     *
     * @return the value returned by the remote for this upload,
     * null if the operation failed
     */
    override suspend fun uploadSessionResource(
        chatUuid: String,
        mimeType: String,
        data: InputStream
    ): String? = suspendCoroutine { continuation ->
        hlNetworkFacade.uploadSessionResource(chatUuid, mimeType, data)
            .done { continuation.resume(it) }
            .fail { continuation.resume(null) }
    }
}
