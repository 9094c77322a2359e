/*
 * Adds the file fields shared by image, audio and document messages on top of a user message. It
 * derives the two abstract strings from those fields: content is the remote url, and metadata is a
 * JSON object built from the file fields and the inherited procedureInfo.
 */
package com.renvevex.lime.workboxmessages.data.entity

import com.google.gson.Gson
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.workboxmessages.data.entity.metadata.MediaMessageMetadata
import java.util.Date

/**
 * info is handed up to UserWorkboxChatMessage rather than kept here, while the file fields are
 * stored as properties of this class.
 */
abstract class MediaWorkboxChatMessage(
    val url: String,
    val description: String?,
    val filename: String,
    val mimeType: String,
    val placeholderUrl: String?,
    val localUri: String?,
    val localPlaceholderUri: String?,
    val isUrlCopied: Boolean,
    val isPlaceholderUrlCopied: Boolean,
    id: Int,
    workboxId: Int,
    sender: BriefContact?,
    senderName: String,
    type: Type,
    status: Status,
    sentTime: Date,
    editedTime: Date,
    deleted: Boolean,
    edited: Boolean,
    version: Int,
    uuid: String,
    info: ProcedureInfo? = null,
    receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
    readStatus: DeliveryStatus = DeliveryStatus.INVALID
) :
    UserWorkboxChatMessage(
        id,
        workboxId,
        sender,
        senderName,
        type,
        status,
        sentTime,
        editedTime,
        deleted,
        edited,
        version,
        uuid,
        info,
        receivedStatus,
        readStatus
    ){

    /**
     * This is rebuilt with a new Gson on every read; localUri, localPlaceholderUri and both copied
     * flags are left out, so they never appear in the JSON.
     */
    override val metadata: String
        get() = Gson().toJson(
            MediaMessageMetadata(
                url,
                description,
                filename,
                mimeType,
                placeholderUrl,
                procedureInfo
            )
        )

    /**
     * This returns the remote url, not localUri, even when a local uri is set.
     */
    override val content: String
        get() = url
}
