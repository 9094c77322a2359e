/*
 * Sends chat text and picture attachments for one session through the network data source. For an
 * attachment, the picture is resized and uploaded first, then a thumbnail is generated and
 * uploaded. Each returned resource id is stored in the local file cache, and the ids are combined
 * into a markdown message that goes out through sendMessage. Attachment sending and sendMessage
 * run on the injected dispatcher, which is IO by default.
 */
package com.renvevex.lime.hlsdk.message.galdr

import com.renvevex.libballyhooj.utils.HLMarkdownUtils
import com.renvevex.lime.hlsdk.message.AbsSendMessageRepository
import com.renvevex.lime.hlsdk.misc.LocalFileCache
import com.renvevex.lime.hlsdk.misc.PictureWorker
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GaldrMessageRepository(
    private val sessionToken: String,
    private val galdrNetworkDataSource: GaldrNetworkDataSource,
    private val pictureWorker: PictureWorker,
    private val localFileCache: LocalFileCache,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
): AbsSendMessageRepository() {

    /**
     * Passed as the first argument when building the attachment markdown.
     */
    val schemaName: String = "galdr"

    suspend fun send(message: String) {
        galdrNetworkDataSource.sendMessage(sessionToken, message)
    }

    private suspend fun uploadResourceAndSave(attachItem: AttachItem): String? {
        val stream = pictureWorker.getInputStreamFromUriTryResize(attachItem.uri, attachItem.mimeType)
        // A null id ends the upload here, so nothing is cached for this picture.
        val imageResourceId = galdrNetworkDataSource.uploadSessionResource(sessionToken, attachItem.mimeType, stream)
            ?: return null

        localFileCache.save(attachItem.uri, imageResourceId)

        return imageResourceId
    }

    private suspend fun uploadThumbnailAndSave(attachItem: AttachItem): String? {
        // A missing thumbnail or a failed upload yields null rather than an exception.
        val thumbnail = pictureWorker.generateThumbnail(attachItem.uri, attachItem.mimeType)
            ?: return null
        val stream = pictureWorker.getInputStreamFromBitmap(thumbnail, attachItem.mimeType)
        val imageResourceId = galdrNetworkDataSource.uploadSessionResource(sessionToken, "image/jpeg", stream)
            ?: return null

        // The cache entry is keyed by the generated bitmap, not by the attachment uri.
        localFileCache.save(thumbnail, imageResourceId)

        return imageResourceId
    }

    override suspend fun sendAttachment(attachItem: AttachItem) {
        withContext(ioDispatcher) {
            // If the main upload fails, no message is sent. A null thumbnail id is still passed on
            // to the markdown.
            val resourceId = uploadResourceAndSave(attachItem) ?: return@withContext
            val thumbnailResourceId = uploadThumbnailAndSave(attachItem)

            val md = HLMarkdownUtils.generateAttachMessage(
                schemaName,
                attachItem.fileName,
                resourceId,
                thumbnailResourceId,
                attachItem.mimeType
            )

            sendMessage(md)
        }

    }

    override suspend fun sendMessage(message: String?) {
        return withContext(ioDispatcher) {
            // Null or empty text is dropped without any network call.
            if(!message.isNullOrEmpty()) {
                send(message)
            }
        }
    }


}
