/*
 * Builds an audio message by forwarding its arguments to MediaWorkboxChatMessage, with the type
 * fixed to Type.Audio.
 */
package com.renvevex.lime.workboxmessages.data.entity

import com.renvevex.libballyhooj.client.models.BriefContact
import java.util.Date

/**
 * Unlike the image and document classes, this takes no localPlaceholderUri and passes null in its
 * place, so that property is always null for audio messages; info, receivedStatus and readStatus
 * default to null and INVALID.
 */
class AudioWorkboxChatMessage(
    url: String,
    description: String?,
    filename: String,
    mimeType: String,
    placeholderUrl: String?,
    localUri: String?,
    isUrlCopied: Boolean,
    isPlaceholderUrlCopied: Boolean,
    id: Int,
    workboxId: Int,
    sender: BriefContact?,
    senderName: String,
    status: Status,
    sentTime: Date,
    editedTime: Date,
    deleted: Boolean,
    edited: Boolean,
    version: Int,
    uuid: String,
    info : ProcedureInfo? = null,
    receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
    readStatus: DeliveryStatus = DeliveryStatus.INVALID,
) : MediaWorkboxChatMessage(
    url,
    description,
    filename,
    mimeType,
    placeholderUrl,
    localUri,
    null,
    isUrlCopied,
    isPlaceholderUrlCopied,
    id,
    workboxId,
    sender,
    senderName,
    Type.Audio,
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
)
