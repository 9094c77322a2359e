/*
 * Routes a file picked by the user either into a chat message for a ticket or into a knowledge
 * upload for a folder, and builds the picker intent. Images and videos go straight to the media
 * screen; other files are copied into the cache on a single background thread and then handed to
 * the ticket upload or the upload activity. Failures on that thread are logged and shown as a
 * generic error toast.
 */
package com.talsatra.baseclient.knowledge.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import com.talsatra.baseclient.R
import com.talsatra.baseclient.activities.main_activity.UploadKnowledgeActivity
import com.talsatra.baseclient.utils.ClientAndroidUtils
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAudio
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeItem
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket
import com.talsatra.common.utils.CaptureImageHelper
import com.talsatra.common.utils.Log
import com.talsatra.common.utils.Toaster
import com.talsatra.common.utils.video.VideoManagerHelper
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object FileSelectorUtil {
    private const val LOG_TAG = "FileSelectorUtil"
    /**
     * One worker thread, so cache copies run one at a time in the order they were queued, off the
     * caller's thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Compared case-insensitively to detect audio files, and also appended to the picker's
     * accepted types.
     */
    private val AUDIO_MIME_TYPE = arrayOf("audio/mpeg", "audio/mp4")
    fun onDocumentSelected(uri: Uri?, activity: Activity?, fragment: Fragment?, ticket: Ticket?, db: KnowledgeFolderEntityDB?) {
        // A missing uri or activity returns here with no message to the user.
        if (uri == null || activity == null) {
            return
        }

        // A ticket takes priority: when both a ticket and a folder are given, the folder is
        // ignored; with neither, an error toast is shown.
        if (ticket != null) {
            onDocumentMessageSelected(activity, uri, ticket)
        } else if (db != null) {
            onKnowledgeForUploadSelected(activity, uri, fragment, db)
        } else {
            Toaster.show(R.string.something_went_wrong)
        }
    }

    private fun onKnowledgeForUploadSelected(activity: Activity, uri: Uri, fragment: Fragment?, db: KnowledgeFolderEntityDB) {
        val resolver = activity.contentResolver
        val type = resolver?.getType(uri)

        // If the resolver reports no MIME type, the selection is dropped without any feedback.
        if (type != null) {
            if (ExtensionConstants.isImageMimeType(type) || ExtensionConstants.isVideoMimeType(type)) {
                ClientAndroidUtils.startActivityWithMediaFromGallery(activity, null, false, fragment, uri)
            } else {
                copyFromGalleryToCache(activity, uri, db, fragment)
            }
        }
    }

    /**
     * Copies the picked content to a local cache file, then opens the upload screen for the folder
     * with an attachment message pointing at that file.
     */
    private fun copyFromGalleryToCache(context: Context, uri: Uri, db: KnowledgeFolderEntityDB,
        fragment: Fragment?) {
        Log.d(LOG_TAG, "copy document to cache $uri")
        executor.execute {
            try {
                val resolver = context.contentResolver
                val galleryFilePath = CaptureImageHelper.copyFromGalleryToCache(context, uri)
                val type = resolver.getType(uri)
                val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
                val fileName = ClientAndroidUtils.getNameFromUri(context, uri)
                val fileSize: Long = ClientAndroidUtils.getSizeFromUri(context, uri).toLong()
                val document: KnowledgeItem

                if (AUDIO_MIME_TYPE.any { it.equals(type, ignoreCase = true) }) {
                    document = KnowledgeAudio()
                    document.setType("AUDIO")

                    if (fragment != null) {
                        val duration = VideoManagerHelper.retrieveVideoDuration(fragment.context, galleryFilePath)
                        (document as KnowledgeAudio).length = TimeUnit.MILLISECONDS.toSeconds(duration).toDouble()
                    }
                } else {
                    document = KnowledgeDocument()
                    document.setType("DOCUMENT")
                    KnowledgeUtil.setKnowledgeDocumentSubType(document, extension)
                }
                document.setParentName(db.getName())
                document.setParentId(db.getItemId())
                document.setSize(fileSize)
                document.setName(fileName)
                val attachmentMsg = ClientAndroidUtils.getAttachmentChatMessage(extension, galleryFilePath, fileName, -1)
                // The attachment URL is overwritten with the cached file's path before the message
                // is handed to the upload screen.
                attachmentMsg.setAttachmentUrl(galleryFilePath.path)
                context.startActivity(UploadKnowledgeActivity.getUploadKnowledgeIntent(context, attachmentMsg, db, false, -1))
            } catch (ex: Exception) {
                Log.e(LOG_TAG, "copyFromGalleryToCache: copy failed! galleryFile = $uri")
                Toaster.show(R.string.something_went_wrong)
            }
        }
    }

    /**
     * Sends a picked file into the ticket's conversation, media through the gallery screen and
     * anything else after copying it to the cache.
     */
    private fun onDocumentMessageSelected(activity: Activity, uri: Uri, ticket: Ticket) {
        val resolver = activity.contentResolver ?: return
        val type = resolver.getType(uri)

        if (ExtensionConstants.isImageMimeType(type) || ExtensionConstants.isVideoMimeType(type)) {
            ClientAndroidUtils.startActivityWithMediaFromGallery(activity, ticket, false, null, uri)
        } else {
            executor.execute {
              try {
                val resolver = activity.contentResolver
                val galleryFilePath = CaptureImageHelper.copyFromGalleryToCache(activity, uri)
                val type = resolver.getType(uri)
                val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
                val fileName: String = ClientAndroidUtils.getNameFromUri(activity, uri)
                // The name loses its spaces first and then each %20 becomes an underscore, so "a
                // b%20c.pdf" turns into "ab_c.pdf".
                ClientAndroidUtils.onFileUploadUrlAvailable(extension, galleryFilePath, fileName.replace(" ", "")
                    .replace("%20", "_"), ticket, false)
              } catch (ex: Exception) {
                Log.e(LOG_TAG, "onDocumentMessageSelected: copy failed! galleryFile = $uri")
                Toaster.show(R.string.something_went_wrong)
              }
            }
        }
    }

    /**
     * Builds a picker for openable documents whose EXTRA_MIME_TYPES array lists 14 accepted types:
     * ten office, text and PDF types, the two audio types, any image and MP4 video.
     */
    fun getChooseDocumentsIntent(): Intent {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/pdf"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf( // text
            "text/csv", "text/comma-separated-values",  // application
            "application/pdf", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",  // .xls & .xlsx
            "text/plain", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                + AUDIO_MIME_TYPE + "image/*" + "video/mp4")
        return intent
    }
}
