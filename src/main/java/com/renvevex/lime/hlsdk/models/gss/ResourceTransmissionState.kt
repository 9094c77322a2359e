package com.renvevex.lime.hlsdk.models.gss

/**
 * Progress of one resource (photo, document or video) sent to or received from the call.
 * progress is a percentage, 0 at the start of a transfer.
 */
data class ResourceTransmissionState(
    val isActive: Boolean = false,
    val progress: Int = 0,
    val contentType: ShareContentType = ShareContentType.PHOTO,
    val targetUserId: String? = null,
    val uploadStage: TransferStage = TransferStage.UPLOADING
) {
    enum class ShareContentType {
        PHOTO,
        DOCUMENT,
        VIDEO
    }

    enum class TransferStage {
        UPLOADING,
        DOWNLOADING
    }
}
