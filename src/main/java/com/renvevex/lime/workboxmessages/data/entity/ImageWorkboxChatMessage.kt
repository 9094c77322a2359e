/*
 * Builds an image message by forwarding every argument, in order, to MediaWorkboxChatMessage, with
 * the type fixed to Type.Image.
 */
package com.renvevex.lime.workboxmessages.data.entity

import com.renvevex.libballyhooj.client.models.BriefContact
import java.util.Date

/**
 * Accepts a localPlaceholderUri, unlike the audio class; info, receivedStatus and readStatus
 * default to null and INVALID when omitted.
 */
class ImageWorkboxChatMessage(
    url: String,
    description: String?,
    filename: String,
    mimeType: String,
    placeholderUrl: String?,
    localUri: String?,
    localPlaceholderUri: String?,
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
    info: ProcedureInfo? = null,
    receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
    readStatus: DeliveryStatus = DeliveryStatus.INVALID
) : MediaWorkboxChatMessage(
    url,
    description,
    filename,
    mimeType,
    placeholderUrl,
    localUri,
    localPlaceholderUri,
    isUrlCopied,
    isPlaceholderUrlCopied,
    id,
    workboxId,
    sender,
    senderName,
    Type.Image,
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
