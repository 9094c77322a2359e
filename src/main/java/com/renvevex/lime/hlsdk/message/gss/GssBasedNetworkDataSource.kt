/*
 * Wraps a GssSessionFacade for one chat: participant and resource-URI lookups pass straight
 * through, while downloads and sends are suspend functions that turn the facade's callback results
 * into a Boolean. Subclasses supply chatId and the message flow, and every send returns false
 * without calling the facade when chatId is null.
 */
package com.renvevex.lime.hlsdk.message.gss

import android.net.Uri
import com.renvevex.libballyhooj.gss.models.ChatMessage
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

abstract class GssBasedNetworkDataSource(
    val gssNetworkFacade: GssSessionFacade,
    private val messageMapper: GssMessageMapper
) {

    abstract fun getChatMessagesFlow(): Flow<List<ChatMessage>>

    fun getParticipantFromId(participantId: String): StateParticipant? {
        return gssNetworkFacade.getParticipantFromId(participantId)
    }

    fun getLocalParticipant(): StateParticipant {
        return gssNetworkFacade.localParticipant
    }

    abstract val chatId: String?
    fun getUriFromResourceId(resourceId: String): Uri? {
        return gssNetworkFacade.getUriFromResourceId(resourceId)
    }

    /**
     * Resumes true from the first block given to addBlocks and false from the second; the block's
     * argument is discarded, so callers learn only success or failure.
     */
    suspend fun downloadAndGetLocalUriForChat(chatId : String, resourceId : String): Boolean = suspendCoroutine {
        gssNetworkFacade.downloadAndGetLocalUriForChat(chatId, resourceId).addBlocks<Any?>({ _ ->
            it.resume(true)
        }, { _ ->
            it.resume(false)
        })
    }

    suspend fun sendMessage(message : String): Boolean = suspendCoroutine {
        // chatId is read once into a local so the null check and the send use the same value,
        // since the abstract property could return something different on a second read.
        val currentchatId = chatId

        if (currentchatId == null) {
            it.resume(false)
            return@suspendCoroutine
        }

        gssNetworkFacade.sendChat(currentchatId, messageMapper.mapToServerFormat(message)).addBlocks<Any?>({ _ ->
            it.resume(true)
        }, { _ ->
            it.resume(false)
        })
    }

    suspend fun sendAttachment(caption : String, receivedUri : Uri, orientation : Int, mimeType: String): Boolean = suspendCoroutine {
        val currentchatId = chatId

        if (currentchatId == null) {
            it.resume(false)
            return@suspendCoroutine
        }

        try {
            // True comes only when the Runnable runs; false comes only from an exception thrown
            // synchronously by sendImageToChat.
            gssNetworkFacade.sendImageToChat(listOf(HLGssVideoManager.AttachMessageCreator(currentchatId, messageMapper)), null, caption, receivedUri, orientation, mimeType, Runnable {
                it.resume(true)
            })
        } catch (e: Exception) {
            Timber.e(e)
            it.resume(false)
        }
    }

    fun updateLastSeenMessageTimestamp(timeSeen: Double) {
        // With no chat id the timestamp update is skipped silently.
        val chatId = chatId ?: return
        gssNetworkFacade.updateLastSeenMessageTimestamp(chatId, timeSeen)
    }
}
