package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import java.util.UUID
import timber.log.Timber

internal suspend fun WorkboxChatViewModel.onAttachmentItemSelected(
    attachmentList: List<ChatAttachmentInfo>
) {
    for (attachmentInfo in attachmentList) {
        // Entries without a URI are skipped entirely, so no message is enqueued for them.
        if (attachmentInfo.attachmentUri == null) {
            continue
        }
        Timber.d("onAttachmentItemSelected: $attachmentInfo")

        val thumbnail = when {
            // The first matching branch wins: a video with a local file is thumbnailed from the
            // file, otherwise from its URI.
            ExtensionConstants.isVideoMimeType(attachmentInfo.mimeType) && attachmentInfo.file != null -> {
                pictureWorker.generateVideoThumbnail(
                    attachmentInfo.file,
                    attachmentInfo.mimeType
                )
            }
            ExtensionConstants.isPDFMimeType(attachmentInfo.mimeType)
                    || ExtensionConstants.isVideoMimeType(attachmentInfo.mimeType) -> {
                pictureWorker.generateThumbnail(
                    uri = attachmentInfo.attachmentUri,
                    mimeType = attachmentInfo.mimeType
                )
            }
            else -> null
        }
        // Each thumbnail gets a fresh random file name, so repeated picks never reuse a name.
        val thumbnailUri = if (thumbnail != null) {
            pictureWorker.saveBitmap(
                bitmap = thumbnail,
                filename = UUID.randomUUID().toString() + ".jpg"
            )
        } else {
            null
        }
        workboxMessagesRepository.enqueueAttachmentMessage(
            uri = attachmentInfo.attachmentUri,
            filename = attachmentInfo.filename,
            mimeType = attachmentInfo.mimeType,
            workboxId = workboxId,
            workspaceId = hlWorkboxClient.currentWorkspaceId.value ?: -1,
            thumbnail = thumbnailUri,
            forceUpload = false
        )
    }
}
